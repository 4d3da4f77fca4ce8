/*
 * Shows the result signal with showFor(-1, 3000) and plays the message sound when sounds are
 * enabled.
 */
package com.obvora.ui;

/**
 * Delayed signal animation start runnable.
 * 
 */
class ShowSignalDelayedTask implements Runnable {

	final GameView owner;
	
	private final ResultDialog signal;
	
	ShowSignalDelayedTask(final GameView owner, final ResultDialog signal) {
		this.owner = owner;
		this.signal = signal;
	}

	@Override
	public void run() {
		signal.showFor(-1, 3000);
        if (owner.getOptions().playSounds)
            owner.soundPlayer.playMsg();
	}
	
}
