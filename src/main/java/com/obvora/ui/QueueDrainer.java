/*
 * Offers a double and advances state, or, when a resignation is pending, sets it to 1, leaves the
 * pending queue and posts the next queued action.
 */
package com.obvora.ui;

class QueueDrainer implements UiTask {
	final GameView owner;
	
	QueueDrainer(GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if(!owner.board.hasPendingResignation()) {
			owner.board.offerDouble();
			owner.handleState();
		}
		else {
			owner.board.setPendingResignation(1);
			owner.pendingActions.remove(this);
			if(!owner.pendingActions.isEmpty())
				owner.post(owner.pendingActions.removeFirst());
		}
	}
}
