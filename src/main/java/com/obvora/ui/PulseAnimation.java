package com.obvora.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class PulseAnimation extends Animation implements Animation.AnimationListener {

    final BoardRenderer owner;

    private final int index;

    public PulseAnimation(BoardRenderer owner, int index) {
        this.owner = owner;
        this.index = index;
        setAnimationListener(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // 1 - cos(2πt) runs 0 → 2 → 0 over one cycle, so alpha goes 0.5 → 1.0 → 0.5 and scale 2.3
        // → 2.76 → 2.3, ending each cycle at the rest values.
        owner.buttonAlpha[index] = 0.5f + 0.25f * (1.0f - (float) Math.cos(interpolatedTime * 2 * Math.PI));

        float scale = 1.0f + 0.1f * (1.0f - (float) Math.cos(interpolatedTime * 2 * Math.PI));

        owner.setButtonScale(index, 2.3f * scale);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Rest values are restored only while this is still the owner's buttonPulse, so a
        // replaced pulse cannot overwrite its successor.
        if (owner.buttonPulse == this) {
            owner.buttonPulse = null;
            owner.buttonAlpha[index] = 0.5f;
            owner.setButtonScale(index, 2.3f);
        }
    }

    // Stop repeating once another animation has replaced this one
    @Override
    public void onAnimationRepeat(Animation animation) {
        if (owner.buttonPulse != this) {
            cancel();
            reset();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
