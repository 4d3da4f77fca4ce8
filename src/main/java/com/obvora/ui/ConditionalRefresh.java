/*
 * Runnable that calls the owner's connectOnline, but only if a connection is requested at the
 * moment it runs.
 */
package com.obvora.ui;

class ConditionalRefresh implements Runnable {
	final GameView owner;
	
	ConditionalRefresh(GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if(owner.connectRequested)
			owner.connectOnline();
	}
}
