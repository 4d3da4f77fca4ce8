package com.obvora.ui;

class SetPositionWhenIdle implements UiTask {
	final GameView owner;	
	private final int x;
	private final int y;

	SetPositionWhenIdle(GameView owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void run() {
		int state2 = 5;
		int type = 0;
		if(owner.board.getCurrentPlayer().type == 0) {
			type = 5;
			state2 = owner.connection.getPriority();
			if(state2 == 11)
				owner.connection.setPriority(type);					
		}
		else
			type = 2;
		owner.pendingPoints[0] = x;
		owner.pendingPoints[1] = y;
		if((type == 2) || (state2 == 11)) 
			owner.rollDice();				
	}
}
