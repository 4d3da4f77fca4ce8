/*
 * Passes the end of tracking on an animation driver to GameView.processTouchQueue; start and
 * finish events do nothing.
 */
package com.obvora.ui;

import com.obvora.widget.AnimationDriver;
import com.obvora.widget.AnimationDriverListener;

class GameEventHandler implements AnimationDriverListener {
	
	final GameView game;
	
	GameEventHandler(GameView game) {
		this.game = game;
	}

	@Override
	public void onTrackingEnd(AnimationDriver driver) {
		game.processTouchQueue();
	}
	
	@Override
	public void onStart(AnimationDriver driver) {
	}
	
	@Override
	public void onFinish(AnimationDriver driver) {
	}
}
