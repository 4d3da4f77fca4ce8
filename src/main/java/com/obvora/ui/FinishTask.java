/*
 * At game end, shows the resign dialog, plays the start sound if sounds are on, and requests a
 * redraw.
 */
package com.obvora.ui;

/**
 * Game finish runnable.
 * 
 */
class FinishTask implements Runnable {

	final GameView owner;
	
	FinishTask(final GameView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.showResignDialog();
        if (owner.getOptions().playSounds)
            owner.soundPlayer.playStart();
        owner.renderer.requestRender();
	}
	
}
