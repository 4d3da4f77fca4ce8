package com.obvora.ui;

class QueueDrainer implements UiTask {
	final GameView owner;
	
	QueueDrainer(GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if(!owner.board.hasPendingMove()) {
			owner.board.beginDrag();
			owner.handleState();
		}
		else {
			owner.board.setPendingMove(1);
			owner.pendingActions.remove(this);
			if(!owner.pendingActions.isEmpty())
				owner.post(owner.pendingActions.removeFirst());
		}
	}
}
