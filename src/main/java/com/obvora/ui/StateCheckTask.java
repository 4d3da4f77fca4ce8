/*
 * Starts the renderer's dice roll when the board is in phase 4 or 1 and the animator is idle.
 */
package com.obvora.ui;

class StateCheckTask implements Runnable {

	final GameView owner;

	StateCheckTask(GameView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if ((owner.board.getPhase() == 4 || owner.board.getPhase() == 1)) {
			if (!owner.getAnimator().isRunning()) {
				owner.renderer.startDiceRoll();
			}
		}
	}
};
