package com.obvora.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Set on the options screen's out-animation when one of its lists (game mode, difficulty, colour,
 * end turn) slides in: once the main screen is out of sight its scroll bar is turned off
 * (ScrollRestoreListener turns it back on) and the list takes the focus.
 */
class ListShownListener implements Animation.AnimationListener
{
    final OptionsView owner;
    private final View layout;
    
    ListShownListener(OptionsView owner, View layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.scrollView.setVerticalScrollBarEnabled(false);
        this.layout.requestFocus();
    }
}
