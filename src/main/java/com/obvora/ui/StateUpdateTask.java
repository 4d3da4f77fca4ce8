/*
 * Advances play by board phase and current player: in phase 4 a type-1 player starts a computer
 * turn, in phase 7 type 2 awaits remote moves and type 1 plays, and phase 8 selects a piece.
 */
package com.obvora.ui;

class StateUpdateTask implements Runnable {
	
	final GameView activity;
	
	StateUpdateTask(GameView activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		//Get board state and current player
    	try {
	    	int state = activity.board.getPhase();
	    	PlayerRecord player = activity.board.getCurrentPlayer();

	    	switch (state) {
	    	case 4:
	    		if (player.type == 1)
	    			activity.startComputerTurn();
	    		break;
	    	case 7:
	    		if (player.type == 2)
	    			activity.awaitRemoteMoves();
	    		else if (player.type == 1)
	    			activity.playMoves();
	    		break;
	    	case 8:
	    		activity.selectMovePiece();
	    		break;
	    	}
    	}
    	finally {
    		// Clears aiMoveTask only if it still refers to this task, so a newer queued task
    		// stays.
    		if (activity.aiMoveTask == this)
    			activity.aiMoveTask = null;
    	}
	}
}
