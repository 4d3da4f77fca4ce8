/*
 * Runnable that asks the owner to check for an update each time it runs.
 */
package com.obvora.ui;

class RefreshRunner implements Runnable {
	final GameView owner;
	
	RefreshRunner(GameView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.checkForUpdate();
	}
}
