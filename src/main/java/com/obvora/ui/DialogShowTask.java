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
            int count = owner.scores.getCalculator().rankCount(owner.board);
            if (count > 0) {
                int index = owner.board.getHistory().count();
                // Score argument is count times history length, e.g. 2 * 3 = 6.
                Dialog dialog = owner.createResignDialog(current.name, count * index);
                owner.currentDialog = dialog;
                dialog.show();
                owner.board.setPendingMove(count);
                current.finished = true;
            } else finished = true;
        } else finished = true;
        if (finished) {
            int last = owner.board.getHistory().lastIndex();
            // Locked when the last history entry differs from the current turn, or the history
            // holds 64 or more entries.
            boolean locked =
                    (last >= 0 && (owner.board.getTurn() != last)) ||
                    (owner.board.getHistory().count() >= 64);
            if (!locked && owner.scores.getPolicy().allowRoll(owner.board)) {
                owner.rollDice();
            } else owner.refreshState();
        }
	}
	
}
