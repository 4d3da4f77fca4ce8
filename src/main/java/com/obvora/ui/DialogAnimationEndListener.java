package com.obvora.ui;

import android.view.animation.Animation;

class DialogAnimationEndListener implements Animation.AnimationListener {

	final GameView activity;
	
	DialogAnimationEndListener(GameView activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// This sequence is the same as in BoardAnimationEndListener, so a change to the
		// move-completion order belongs in both.
		activity.board.completeMove(activity.tempMove.destination);

		activity.renderer.finishMove();
		if (activity.getOptions().soundEnabled)
			activity.soundPlayer.play();
		activity.pendingMove = false;
		activity.moveSelected = false;
		activity.renderer.setAnimating(false);
		activity.renderer.refresh();
		activity.handleState();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
