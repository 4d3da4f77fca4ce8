package com.obvora.ui;

class SetPositionAction implements UiTask { 
	final GameView owner;	
	private final int x;
	private final int y;
	
	SetPositionAction(GameView owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The state is read once, so the roll follows only if the state was 10 before it was set to 5.
	 */
	@Override
	public void run() {
		int state = owner.connection.getPriority();
		if(state == 10) {
			owner.connection.setPriority(5);
		}

		owner.pendingPoints[0] = x;
		owner.pendingPoints[1] = y;
		if(state == 10)
			owner.rollDice();
	}
}
