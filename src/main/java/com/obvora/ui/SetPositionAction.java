/*
 * Stores two dice as the owner's pending dice. Only when the connection's roll state was 10 does
 * it first set the state to 5 and then roll.
 */
package com.obvora.ui;

class SetPositionAction implements UiTask { 
	final GameView owner;	
	private final int die1;
	private final int die2;
	
	SetPositionAction(GameView owner, int die1, int die2) {
		this.owner = owner;
		this.die1 = die1;
		this.die2 = die2;
	}
	
	@Override
	public void run() {
		int state = owner.connection.getRollState();
		if(state == 10) {
			owner.connection.setRollState(5);
		}

		owner.pendingDice[0] = die1;
		owner.pendingDice[1] = die2;
		if(state == 10)
			owner.rollDice();
	}
}
