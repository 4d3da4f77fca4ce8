/*
 * Shows the result signal with showFor(-1, 0) and plays the message sound if sounds are on; only
 * that second argument differs from the delayed task.
 */
package com.obvora.ui;

/**
 * Immediate signal animation start runnable.
 * 
 */
class ShowSignalNowTask implements Runnable {

	final GameView owner;
	
	private final ResultDialog signal;
	
	ShowSignalNowTask(final GameView owner, final ResultDialog signal) {
		this.owner = owner;
		this.signal = signal;
	}

	@Override
	public void run() {
		signal.showFor(-1, 0);
        if (owner.getOptions().playSounds)
            owner.soundPlayer.playMsg();
	}
	
}
