/*
 * Listens to the out animation of an AnimatedDialog page change: it moves focus to the incoming
 * view when the animation starts, and clears the dialog's animating flag when it ends so the next
 * showView can proceed.
 */
package com.obvora.ui;

import android.view.View;
import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {
	
	final AnimatedDialog dialog;
	private final View view;
	
	ViewAnimationListener(AnimatedDialog dialog, View view) {
		this.dialog = dialog;
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.animating = false;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		view.requestFocus();
	}
}
