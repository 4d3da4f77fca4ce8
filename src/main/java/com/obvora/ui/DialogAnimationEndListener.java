/*
 * When a move animation ends, runs the same steps as the board listener: drops the piece on the
 * target point, updates buttons, plays a hit or put sound if enabled, clears move flags, redraws
 * and calls handleState.
 */
package com.obvora.ui;

import android.view.animation.Animation;

class DialogAnimationEndListener implements Animation.AnimationListener {

	final GameView activity;
	
	DialogAnimationEndListener(GameView activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.board.dropAt(activity.tempMove.to);

		activity.renderer.updateButtonStates();
		if (activity.getOptions().playSounds)
			if (activity.tempMove.hitsBlot) activity.soundPlayer.playHit(); else activity.soundPlayer.playPut();
		activity.pendingMove = false;
		activity.moveSelected = false;
		activity.renderer.requestRedraw(false);
		activity.renderer.requestLayout();
		activity.handleState();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
