/*
 * Sends a message code and payload to the owner's dispatch, or parks this runnable in the owner's
 * pending queue while other actions are waiting.
 */
package com.obvora.ui;

class DeferredMessage implements Runnable {
	final GameView owner;
	private final int messageCode;
	private final byte[] payload;
	boolean queued;
	
	DeferredMessage(GameView owner, int messageCode, byte[] payload) {
		this.owner = owner;
		this.messageCode = messageCode;
		this.payload = payload;
		this.queued = false;
	}
	
	@Override
	public void run() {
		// Dispatches at once if the queue is empty, if this runnable was already queued once, or
		// for any code other than dice, other dice, moves or double. Those four wait behind
		// earlier actions.
		if(
			(owner.pendingActions.isEmpty()) ||
			(queued) || 
			(messageCode != GameView.MSG_DICE) && 
			(messageCode != GameView.MSG_OTHER_DICE) &&
			(messageCode != GameView.MSG_MOVES) &&
			(messageCode != GameView.MSG_DOUBLE)
		)
			owner.dispatch(messageCode, payload);
		else {
			this.queued = true;
			owner.pendingActions.add(this);
		}
	}
}
