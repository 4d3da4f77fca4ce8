/*
 * Stores two dice as pending and rolls them when the current player's type is nonzero, or when the
 * type is 0 and the roll state was 11; in that case it first sets the state to 5.
 */
package com.obvora.ui;

class SetPositionWhenIdle implements UiTask {
	final GameView owner;	
	private final int die1;
	private final int die2;

	SetPositionWhenIdle(GameView owner, int die1, int die2) {
		this.owner = owner;
		this.die1 = die1;
		this.die2 = die2;
	}
	
	@Override
	public void run() {
		// Starting at 5 means the 11 test below can only pass when the type-0 branch read 11.
		int state2 = 5;
		int type = 0;
		if(owner.board.getCurrentPlayer().type == 0) {
			type = 5;
			state2 = owner.connection.getRollState();
			if(state2 == 11)
				owner.connection.setRollState(type);					
		}
		else
			type = 2;
		owner.pendingDice[0] = die1;
		owner.pendingDice[1] = die2;
		if((type == 2) || (state2 == 11)) 
			owner.rollDice();				
	}
}
