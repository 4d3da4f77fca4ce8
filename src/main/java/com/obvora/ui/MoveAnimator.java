/*
 * Task that turns received from-and-to point pairs into Move objects in the current player's
 * numbering, then plays them. While the renderer is still animating, it retries every 500 ms.
 */
package com.obvora.ui;

class MoveAnimator implements UiTask {
	final GameView owner;
	private final int count;
	private final int[] fromPoints;
	private final int[] toPoints;
	
	MoveAnimator(GameView owner, int count, int[] fromPoints, int[] toPoints) {
		this.owner = owner;
		this.count = count;
		this.fromPoints = fromPoints;
		this.toPoints = toPoints;
	}
	
	@Override
	public void run() {
		if(!owner.renderer.isAnimating()) {
			// Clears earlier remote moves so only these moves are played. Both arrays must hold at
			// least count entries.
			owner.remoteMoves.clear();
			int playerIndex = owner.board.getTurn();
			for(int i = 0; i < count; i++) {
				int startPoint = BoardState.toPlayerPoint(fromPoints[i], playerIndex);
				int endPoint = BoardState.toPlayerPoint(toPoints[i], playerIndex);
				Move move = new Move(startPoint, endPoint, 0, false);
				owner.remoteMoves.add(move);
			}
			owner.playMoves();
		}
		else
			owner.postDelayed(this, 500);
	}
}
