/*
 * An AnimationSet that also implements TrackingAnimation and keeps the BoardRenderer it belongs
 * to; shouldShareInterpolator passes straight to AnimationSet.
 */
package com.obvora.ui;

import android.view.animation.AnimationSet;

import com.obvora.widget.TrackingAnimation;

class ChainedAnimationSet extends AnimationSet implements TrackingAnimation {
	final BoardRenderer owner;

	public ChainedAnimationSet(BoardRenderer boardRenderer, boolean shouldShareInterpolator) {
		super(shouldShareInterpolator);
		this.owner = boardRenderer;
	}

}
