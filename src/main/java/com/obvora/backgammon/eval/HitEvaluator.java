package com.obvora.backgammon.eval;

import com.obvora.ui.BoardState;

/**
 * Race evaluator: pip counts are the distance from each player's position to the goal, moved in
 * units of the history step.
 */
public class HitEvaluator extends NeuralEvaluator {

	public HitEvaluator(final FeatureEncoder encoder, final NeuralNet net) {
		super(encoder, net);
	}

	@Override
	public float equity(final BoardState gameBoard, final float [] equities) {
		int myPipCount = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirPipCount = gameBoard.getGoal() - gameBoard.getOpponent().score;
		float doubleWinEquity = equities[0];
		float singleWinEquity = equities[1];
		float normalWinEquity = equities[2];
		// The normal loss is the complement of index 2, not a value read from equities.
		float normalLossEquity = 1 - normalWinEquity;
		float singleLossEquity = equities[3];
		float doubleLossEquity = equities[4];
		int step = gameBoard.getHistory().getMultiplier();

		final float value;
		// When either side is one pip away and the step is above one, or the history runs
		// backwards, plain roll probabilities are used; loss terms take their complements.
		if ((myPipCount == 1 || theirPipCount == 1) && (step > 1 || gameBoard.getHistory().getValue() < 0)) {
			value = doubleWinEquity * ShotProbabilities.getRollProbability(myPipCount - 3*step) +
					(singleWinEquity - doubleWinEquity) * ShotProbabilities.getRollProbability(myPipCount - 2*step) +
					(normalWinEquity - singleWinEquity) * ShotProbabilities.getRollProbability(myPipCount - step) +
					(1 - ShotProbabilities.getRollProbability(theirPipCount - 3*step)) * doubleLossEquity +
					(singleLossEquity - doubleLossEquity) * (1 - ShotProbabilities.getRollProbability(theirPipCount - 2*step)) +
					(normalLossEquity - singleLossEquity) * (1 - ShotProbabilities.getRollProbability(theirPipCount - step));
		} else {
			// Each win layer needs 1, 2 or 3 extra steps and each loss layer gives the opponent
			// the same, weighting equities[0..4] by race odds.
			value = doubleWinEquity * ShotProbabilities.getWinProbability(myPipCount - 3*step, theirPipCount) +
					(singleWinEquity - doubleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 2*step, theirPipCount) +
					(normalWinEquity - singleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - step, theirPipCount) +
					doubleLossEquity * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 3*step) +
					(singleLossEquity - doubleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 2*step) +
					(normalLossEquity - singleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - step);
		}
		return value;
	}

	@Override
	public boolean shouldDouble(final BoardState gameBoard,
			final float [] equities) {
		final boolean result;
		int myPipCount = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirPipCount = gameBoard.getGoal() - gameBoard.getOpponent().score;
		int step = gameBoard.getHistory().getMultiplier();

		// Checked first, so when both sides are within one step the answer is no double.
		if (step >= myPipCount) {
			result = false;
		} else if (step >= theirPipCount) {
			result = true;
		} else {
			//Backgammon equities are taken as zero here.
			float doubleWinEquity = 0;
			// As in equity(), but the index 0 and 4 layers are zeroed before use.
			final float doubleLossEquity = 0;
			float singleWinEquity = equities[1];
			final float singleLossEquity = equities[3];
			final float normalWinEquity = equities[2];
			final float normalLossEquity = 1 - normalWinEquity;

			// Value of the position without doubling.
			final float win = doubleWinEquity * ShotProbabilities.getWinProbability(myPipCount - 3*step, theirPipCount) +
					(singleWinEquity - doubleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 2*step, theirPipCount) +
					(normalWinEquity - singleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - step, theirPipCount) +
					(normalLossEquity - singleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - step) +
					(singleLossEquity - doubleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 2*step) +
					doubleLossEquity * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 3*step);

			// Chance the opponent does not get a double shot over two steps.
			float redouble = 1f - ShotProbabilities.getDoubleShotChance(myPipCount, theirPipCount, 2*step);
			// A loss share above that bound never doubles.
			if (normalLossEquity > redouble) {
				result = false;
			} else {
				// Rescales so scaledLoss + scaledWin = 1; e.g. loss 0.3 with redouble 0.6 gives
				// 0.5 and 0.5.
				final float scaledLoss = normalLossEquity / redouble;
				final float scaledWin = 1 - scaledLoss;
				// Clamp so the difference terms below cannot go negative.
				if (singleWinEquity > scaledWin) {
					if (doubleWinEquity > scaledWin) {
						doubleWinEquity = scaledWin;
					}
					singleWinEquity = scaledWin;
				}
				// With the cube turned, every layer needs twice as many steps (2, 4, 6).
				final float winShot = doubleWinEquity * ShotProbabilities.getWinProbability(myPipCount - 6*step, theirPipCount) +
						(singleWinEquity - doubleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 4*step, theirPipCount) +
						(scaledWin - singleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 2*step, theirPipCount) +
						(scaledLoss - singleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 2*step) +
						(singleLossEquity - doubleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 4*step) +
						doubleLossEquity * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 6*step);

				// Doubles only when the no-double value is below both the one-step win chance and
				// the doubled value.
				result = (win < ShotProbabilities.getWinProbability(myPipCount - step, theirPipCount) &&
						win < winShot);
			}
		}

		return result;
	}

	@Override
	public boolean shouldTake(final BoardState gameBoard, final float [] equities) {
		final boolean result;
		int myPipCount = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirPipCount = gameBoard.getGoal() - gameBoard.getOpponent().score;
		int step = gameBoard.getHistory().getMultiplier();

		// Always takes when the opponent cannot finish within one step.
		if (step >= theirPipCount) {
			result = true;
		} else {
			//Backgammon equities are taken as zero here.
			final float doubleWinEquity = 0;
			final float singleWinEquity = equities[1];
			final float normalWinEquity = equities[2];
			final float normalLossEquity = 1 - normalWinEquity;
			float singleLossEquity = equities[3];
			float doubleLossEquity = 0;
			// One pip from the goal: compares using single-roll probabilities instead of race
			// tables.
			if (myPipCount == 1) {
				float takeEquity = normalWinEquity +
						(normalLossEquity - singleLossEquity) * (1 - ShotProbabilities.getRollProbability(theirPipCount - 2*step)) +
						(singleLossEquity - doubleLossEquity) * (1 - ShotProbabilities.getRollProbability(theirPipCount - 4*step)) +
						doubleLossEquity * (1 - ShotProbabilities.getRollProbability(theirPipCount - 6*step));
				result = takeEquity > (1 - ShotProbabilities.getRollProbability(theirPipCount - step));
			} else {
				float redouble = 1 - ShotProbabilities.getDoubleShotChance(theirPipCount, myPipCount, 2*step);
				// Takes outright when the win share exceeds the no-redouble chance.
				if (normalWinEquity > redouble) {
					result = true;
				} else {
					float winShot = normalWinEquity / redouble;
					float loseShot = 1 - winShot;
					// Mirror of the clamp in shouldDouble, on the loss side.
					if (singleLossEquity > loseShot) {
						if (doubleLossEquity > loseShot) {
							doubleLossEquity = loseShot;
						}
						singleLossEquity = loseShot;
					}
					final float winAll = doubleWinEquity * ShotProbabilities.getWinProbability(myPipCount - 6*step, theirPipCount) +
							(singleWinEquity - doubleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 4*step, theirPipCount) +
							(winShot - singleWinEquity) * ShotProbabilities.getWinProbability(myPipCount - 2*step, theirPipCount) +
							(loseShot - singleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 2*step) +
							(singleLossEquity - doubleLossEquity) * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 4*step) +
							doubleLossEquity * ShotProbabilities.getWinProbability(myPipCount, theirPipCount - 6*step);

					final float winIt = ShotProbabilities.getWinProbability(myPipCount, theirPipCount - step);
					result = winAll > winIt;
				}
			}
		}

		return result;
	}

}
