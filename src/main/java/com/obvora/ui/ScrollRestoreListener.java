/*
 * Re-enables the owner OptionsView's vertical scroll bar when the watched animation ends, and
 * ignores animation start and repeat callbacks.
 */
package com.obvora.ui;

import android.view.animation.Animation;

class ScrollRestoreListener implements Animation.AnimationListener
{
    final OptionsView owner;
    
    ScrollRestoreListener(OptionsView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.scrollView.setVerticalScrollBarEnabled(true);
    }
}
