package com.obvora.backgammon.eval;

import com.obvora.ui.BoardState;
import com.obvora.ui.Move;
import com.obvora.ui.MoveList;

/**
 * Enumerates all legal move sequences for a position and selects the one
 * with the highest evaluator score.
 *
 * <p>Not thread-safe: an instance reuses scratch state across calls.
 */
public class MoveSearcher {
	/**
	 * Only meaningful while bestMoves is non-empty; the first leaf reached always replaces it.
	 */
	private float bestScore;
	private final Evaluator evaluator;
	private final Move scratchMove;
	private final MoveList moveStack;
	private final MoveList tempStack;
	/**
	 * The moves which resulted in the best score.
	 */
	private final MoveList bestMoves;

	public MoveSearcher() {
		this(new HeuristicEvaluator());
	}

	public MoveSearcher(Evaluator evaluator) {
		this.evaluator = evaluator;
		scratchMove = new Move(0, 0, 0, false);
		moveStack = new MoveList(4);
		tempStack = new MoveList(4);
		bestMoves = new MoveList(4);
	}

	/**
	 * Helper method which searches all possible moves for the best outcome.
	 *
	 * @param gameBoard
	 * @param startPoint Point to start from when searching for moves. For full
	 * search, this will be 0 for the first try.
	 * @param equities Returned equity after finding moves.
	 */
	private void searchMoves(final BoardState gameBoard, final int startPoint, final float [] equities) {
		// Called on every recursion level so other threads get a turn during a long search.
		Thread.yield();
		final int phase = gameBoard.getPhase();
		// These phases are leaves: evaluate the board as played so far instead of generating more
		// moves.
		if (phase == 9 ||
				phase == 12 ||
				phase == 10 ||
				phase == 11) {

			//Only one outcome for these phases, so no need to search further.
			final float [] tempEquities = new float[5];
			float score = evaluator.evaluate(gameBoard, tempEquities);
			// Strictly greater, so on equal scores the sequence found first is kept.
			if (bestMoves.size() == 0 || score > bestScore) {
				bestScore = score;
				gameBoard.getPlayedMoves().copyTo(bestMoves);
				System.arraycopy(tempEquities, 0, equities, 0, tempEquities.length);
			}

		} else {

			// Recursing with i rather than 0 means later moves never start from an earlier point,
			// so each set of moves is tried once rather than in every order.
			for (int i = startPoint; i < 25; i++) {

				int point = gameBoard.toAbsoluteIndex(i);
				gameBoard.generateMovesFor(point, tempStack, false, false);

				int size = tempStack.size();
				int movesPushed = 0;
				// Copy onto moveStack before recursing, because the recursive call refills the
				// shared tempStack.
				for (int n = 0; n < size; n++) {
					tempStack.getMove(n, scratchMove);
					moveStack.push(scratchMove);
					movesPushed++;
				}

				for (int n = 0; n < movesPushed; n++) {
					moveStack.pop(scratchMove);
					// scratchMove is shared with deeper levels, so the target is kept in a local
					// before recursing.
					int to = scratchMove.to;
					gameBoard.pickUp(point);
					gameBoard.dropAt(to);

					searchMoves(gameBoard, i, equities);

					// Undo in reverse order so the next sibling move starts from the same board.
					gameBoard.pickUp(to);
					gameBoard.dropAt(point);

				}

			}

		}

	}

	/**
	 * @param gameBoard
	 * @param equities array which will be populated with the equities
	 * @return list of moves yielding the best outcome.
	 */
	public MoveList findBestMoves(final BoardState gameBoard, final float [] equities) {
		// A board with a snapshot is rejected with IllegalArgumentException.
		if (gameBoard.getSnapshot() != null) {
			throw new IllegalArgumentException();
		}
		moveStack.clear();
		bestMoves.clear();
		searchMoves(gameBoard, 0, equities);
		// The returned list is this searcher's own and is overwritten by the next call.
		return bestMoves;
	}

	public void setTolerance(float tolerance) {
		evaluator.setTolerance(tolerance);
	}

	public void setSkillLevel(int n) {
		evaluator.setSkillLevel(n);
	}

	public boolean shouldDouble(final BoardState gameBoard) {
		final float [] equities = new float[5];
		evaluator.evaluate(gameBoard, equities);
		return evaluator.shouldDouble(gameBoard, equities);
	}

	public boolean shouldTake(final BoardState gameBoard) {
		final float [] equities = new float[5];
		evaluator.evaluate(gameBoard, equities);
		return evaluator.shouldTake(gameBoard, equities);
	}

	public int getCubeOwner(final BoardState gameBoard) {
		final float [] equities = new float[5];
		evaluator.evaluate(gameBoard, equities);
		return evaluator.getCubeOwner(gameBoard, equities);
	}

	public int getCubeValue(final BoardState gameBoard) {
		return evaluator.getCubeValue(gameBoard);
	}
}
