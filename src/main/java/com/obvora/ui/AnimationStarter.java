/*
 * Runnable that starts the renderer's button pulse with argument 5 and starts the view's animator
 * if it is not already running.
 */
package com.obvora.ui;

class AnimationStarter implements Runnable {
	final GameView owner;
	
	AnimationStarter(GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.renderer.startButtonPulse(5);
		if (!owner.getAnimator().isRunning())
			owner.getAnimator().start();
	}
}
