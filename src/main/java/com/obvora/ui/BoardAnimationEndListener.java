/*
 * When a piece's move animation ends, drops the piece on the move's target point, refreshes the
 * buttons, plays a hit or put sound if sounds are on, clears both move flags, redraws and lets the
 * game view continue.
 */
package com.obvora.ui;

import android.view.animation.Animation;

class BoardAnimationEndListener implements Animation.AnimationListener {
	
	final GameView activity;
	
	BoardAnimationEndListener(GameView activity) {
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
		// handleState runs last, so the next step sees the piece placed and the move flags
		// cleared.
		activity.handleState();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
