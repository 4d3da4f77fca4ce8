/*
 * Acts only if it is still the owner's pendingCallback: it turns on the totals display and
 * requests a layout pass.
 */
package com.obvora.ui;

class DelayedStartTask implements Runnable {

    final BoardRenderer owner;

    DelayedStartTask(BoardRenderer module) {
        this.owner = module;
    }

    @Override
    public void run() {
        if (owner.pendingCallback == this) {
            owner.showTotals = true;
            owner.requestLayout();
        }
    }

}
