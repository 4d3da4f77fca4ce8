/*
 * Toggles the owner's dragActive flag every 400 ms and requests a redraw. Replacing or clearing
 * the owner's idleTask ends the loop, because the task then does not repost itself.
 */
package com.obvora.ui;

class BlinkTask implements Runnable {

    final BoardRenderer owner;

    BlinkTask(BoardRenderer module) {
        this.owner = module;
    }

    @Override
    public void run() {
        if (owner.idleTask == this) {
            owner.dragActive = !owner.dragActive;

            owner.glView.postDelayed(this, 400);
            owner.requestSwap();
        }
    }

}
