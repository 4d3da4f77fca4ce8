/*
 * Shows the result signal with showFor(-1, 2000), plays the start sound if sounds are on, and
 * requests a new layout from the renderer.
 */
package com.obvora.ui;

/**
 * Long delayed signal animation start runnable.
 * 
 */
class ShowSignalLongTask implements Runnable {

	final GameView owner;
	
	private final ResultDialog signal;
	
	ShowSignalLongTask(final GameView owner, final ResultDialog signal) {
		this.owner = owner;
		this.signal = signal;
	}

	@Override
	public void run() {
		signal.showFor(-1, 2000);
        if (owner.getOptions().playSounds)
            owner.soundPlayer.playStart();
        owner.renderer.requestLayout();
	}
}
