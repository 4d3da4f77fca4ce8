/*
 * Reacts to the end of a board animation. In phase 7 it first selects the point from
 * findBestPoint, then lets the view handle its state, and then saves the board.
 */
package com.obvora.ui;

import android.view.animation.Animation;

class PageCompleteListener implements Animation.AnimationListener {

    final GameView owner;

    PageCompleteListener(GameView module) {
        owner = module;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (owner.board.getPhase() == 7) {
            int bestPoint = owner.findBestPoint();
            owner.renderer.setSelectedPoint(bestPoint);
        }

        owner.handleState();

        owner.saveBoardState();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
