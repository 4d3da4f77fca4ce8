/*
 * Fades one button in or out by writing its alpha between 0 and 0.5. Forward makes the button
 * visible when the fade starts and ramps alpha up. Backward ramps alpha down and hides the button
 * only when the fade ends, so the button stays drawn while it fades.
 */
package com.obvora.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obvora.widget.TrackingAnimation;

class SlideFlagAnimation extends Animation implements Animation.AnimationListener, TrackingAnimation {

    final BoardRenderer owner;

    private final int index;
    private boolean forward;

    public SlideFlagAnimation(BoardRenderer owner, int index, boolean direction) {
        this.owner = owner;
        this.index = index;
        this.forward = direction;
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (forward) {
            // At interpolatedTime 0.5 either direction gives 0.25.
            owner.buttonAlpha[index] = 0.5f * interpolatedTime;
        } else {
            owner.buttonAlpha[index] = 0.5f * (1 - interpolatedTime);

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!forward) {
            owner.buttonVisible[index] = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (forward) {
            owner.buttonVisible[index] = true;
        }
    }

}
