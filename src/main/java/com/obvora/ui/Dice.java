/*
 * Tracks a roll of two dice and how many times each die may still be played: once each, or twice
 * each for a double. useMove spends a matching die and records its pips in a move history.
 * undoMove checks the last recorded move and gives one use back, and isDone reports when no uses
 * remain. copyTo duplicates the full state, while read and write store only the two face values,
 * so a read restarts uses and history as for a fresh roll.
 */
package com.obvora.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public class Dice {

    private static final Random random = new Random();

    private final int[] values;
    private final int[] remaining;
    /**
     * Uses granted by the roll for each die; undoMove never raises remaining above this.
     */
    private final int[] maxRemaining;
    /**
     * Pips played in order, sized for the four plays of a double; moveCount is the number of
     * entries in use.
     */
    private final int[] moves;
    private int moveCount;

    public Dice() {
        values = new int[2];
        remaining = new int[2];
        maxRemaining = new int[2];

        setRoll(roll(), roll());

        moves = new int[4];
        moveCount = 0;
    }

    public static int roll() {
        return random.nextInt(6) + 1;
    }

    /**
     * Spends the first die, scanning from index 0, whose face equals move and still has a use
     * left. For a 3-5 roll, useMove(5) takes die 1, and a second useMove(5) throws because that
     * die is spent.
     */
    public void useMove(int move) {

        boolean found = false;

        for (int i = 0; i < values.length; i++) {
            if ((remaining[i] > 0) && (values[i] == move)) {
                remaining[i]--;
                found = true;
                moves[moveCount] = move;
                moveCount++;
                break;
            }
        }

        if (!found) throw new IllegalArgumentException();
    }

    public void setRoll(int dice1, int dice2) {

        values[0] = dice1;
        values[1] = dice2;
        // a double may be played twice per die
        int uses = ((values[0] == values[1]) ? 2 : 1);
        remaining[0] = uses;
        maxRemaining[0] = uses;
        remaining[1] = uses;
        maxRemaining[1] = uses;
        // A new roll discards the move history.
        moveCount = 0;
    }

    public void copyTo(Dice copy) {

        for (int i = 0; i < values.length; i++) {
            copy.values[i] = values[i];
            copy.remaining[i] = remaining[i];
            copy.maxRemaining[i] = maxRemaining[i];
        }

        copy.moveCount = moveCount;
        for (int i = 0; i < moveCount; i++) {
            copy.moves[i] = moves[i];
        }
    }

    public void read(DataInputStream in) throws IOException {

        // Goes through setRoll, so remaining uses and history restart as for a fresh roll rather
        // than restoring a part-played turn.
        setRoll(in.readInt(), in.readInt());
    }

    public void write(DataOutputStream out) throws IOException {

        out.writeInt(values[0]);
        out.writeInt(values[1]);
    }

    public boolean isDone() {
        for (int i = 0; i < values.length; i++) {
            if (remaining[i] > 0) return false;
        }
        return true;
    }

    public void undoMove(int pips) {
        // Only the most recent move can be undone, and pips must equal it; with no moves recorded,
        // the index is -1 and the array access throws ArrayIndexOutOfBoundsException.
        if (moves[moveCount - 1] != pips) {
            throw new IllegalArgumentException();
        }
        loop:
        {
            // Scans from the last die, giving a use back to a die with a matching face that is
            // below its maximum; if none matches, the labeled block falls through to the throw.
            for (int i = values.length - 1; i >= 0; i--) {
                if ((values[i] == pips) && (remaining[i] < maxRemaining[i])) {
                    remaining[i]++;
                    moveCount--;
                    break loop;
                }
            }
            throw new IllegalStateException();
        }
    }

    public int getValue(int i) {
        return values[i];
    }

    public int getRemaining(int i) {
        return remaining[i];
    }

    public int getMax(int i) {
        return maxRemaining[i];
    }
}
