package com.obvora.ui;

import android.app.Dialog;

/**
 * Double cube resign dialog show runnable.
 * 
 */
class DialogShowTask implements Runnable {

	final GameView owner;
	
	DialogShowTask(final GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		boolean finished = false;
        PlayerRecord current = owner.board.getCurrentPlayer();
        if (!current.finished) {
            int count = owner.computerPlayer.getCubeOwner(owner.board);
            if (count > 0) {
                int index = owner.board.getCube().getMultiplier();
                // Score argument is count times the cube's multiplier, e.g. 2 * 4 = 8.
                Dialog dialog = owner.createResignDialog(current.name, count * index);
                owner.currentDialog = dialog;
                dialog.show();
                owner.board.setPendingResignation(count);
                current.finished = true;
            } else finished = true;
        } else finished = true;
        if (finished) {
            int last = owner.board.getCube().getValue();
            // Locked when the cube is owned by the other side, or its multiplier has reached 64.
            boolean locked =
                    (last >= 0 && (owner.board.getTurn() != last)) ||
                    (owner.board.getCube().getMultiplier() >= 64);
            if (!locked && !owner.computerPlayer.shouldDouble(owner.board)) {
                owner.rollDice();
            } else owner.doubleOrRoll();
        }
	}
	
}
