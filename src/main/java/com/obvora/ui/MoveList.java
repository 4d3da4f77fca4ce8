/*
 * Fixed-capacity stack of Move slots allocated once. push, getMove, peekLast and pop copy values
 * in or out instead of sharing Move objects, so callers reuse one scratch Move; clear only resets
 * the count.
 */
package com.obvora.ui;

public class MoveList {
    private final Move[] moves;
    private int count;

    public MoveList(int capacity) {
        this.moves = new Move[capacity];
        for (int i = 0; i < this.moves.length; ++i) {
            this.moves[i] = new Move(0, 0, 0, false);
        }
        this.count = 0;
    }

    public int size() {
        return this.count;
    }

    public void getMove(int index, Move target) {
        if (index >= this.count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        this.moves[index].copyTo(target);
    }

    public void pop(Move target) {
        --this.count;
        this.moves[this.count].copyTo(target);
    }

    public void copyTo(MoveList target) {
        target.count = this.count;
        int i = 0;
        while (i < this.count) {
            this.moves[i].copyTo(target.moves[i]);
            ++i;
        }
    }

    public void clear() {
        this.count = 0;
    }

    public void peekLast(Move target) {
        this.moves[this.count - 1].copyTo(target);
    }

    /**
     * There is no capacity check, so pushing beyond the constructor's capacity throws
     * ArrayIndexOutOfBoundsException.
     */
    public void push(Move source) {
        source.copyTo(this.moves[this.count]);
        ++this.count;
    }
}
