/*
 * Value object for one checker step between absolute points, holding the die pips, whether it
 * lands on a lone opposing checker, and order, which is -1 for a playable single step.
 */
package com.obvora.ui;

public class Move {
    public int from;
    public int to;
    public int order;
    public int pips;
    public boolean hitsBlot;

    public Move(int from, int to, int pips, boolean hitsBlot) {
        this.from = from;
        this.to = to;
        this.pips = pips;
        this.hitsBlot = hitsBlot;
        this.order = -1;
    }

    public void copyTo(Move target) {
        target.from = this.from;
        target.to = this.to;
        target.pips = this.pips;
        target.hitsBlot = this.hitsBlot;
        target.order = this.order;
    }
}
