package com.obvora.backgammon.eval;

import com.obvora.ui.BoardState;

/**
 * Scores positions by the chance of winning the match: each player is the goal less its score
 * points away, and the outcomes move them by one, two or three cubes.
 */
public class HitEvaluator extends NeuralEvaluator {

	public HitEvaluator(final FeatureEncoder encoder, final NeuralNet net) {
		super(encoder, net);
	}

	@Override
	public float equity(final BoardState gameBoard, final float [] equities) {
		int myAway = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirAway = gameBoard.getGoal() - gameBoard.getOpponent().score;
		float backgammonWinEquity = equities[0];
		float gammonWinEquity = equities[1];
		float winEquity = equities[2];
		// The normal loss is the complement of index 2, not a value read from equities.
		float lossEquity = 1 - winEquity;
		float gammonLossEquity = equities[3];
		float backgammonLossEquity = equities[4];
		int cube = gameBoard.getCube().getMultiplier();

		final float value;
		// When either side is one point away and the cube is above one or centred, plain
		// roll probabilities are used; loss terms take their complements.
		if ((myAway == 1 || theirAway == 1) && (cube > 1 || gameBoard.getCube().getValue() < 0)) {
			value = backgammonWinEquity * ShotProbabilities.getRollProbability(myAway - 3*cube) +
					(gammonWinEquity - backgammonWinEquity) * ShotProbabilities.getRollProbability(myAway - 2*cube) +
					(winEquity - gammonWinEquity) * ShotProbabilities.getRollProbability(myAway - cube) +
					(1 - ShotProbabilities.getRollProbability(theirAway - 3*cube)) * backgammonLossEquity +
					(gammonLossEquity - backgammonLossEquity) * (1 - ShotProbabilities.getRollProbability(theirAway - 2*cube)) +
					(lossEquity - gammonLossEquity) * (1 - ShotProbabilities.getRollProbability(theirAway - cube));
		} else {
			// Each win layer is worth 1, 2 or 3 cubes and each loss layer gives the opponent
			// the same, weighting equities[0..4] by match odds.
			value = backgammonWinEquity * ShotProbabilities.getWinProbability(myAway - 3*cube, theirAway) +
					(gammonWinEquity - backgammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 2*cube, theirAway) +
					(winEquity - gammonWinEquity) * ShotProbabilities.getWinProbability(myAway - cube, theirAway) +
					backgammonLossEquity * ShotProbabilities.getWinProbability(myAway, theirAway - 3*cube) +
					(gammonLossEquity - backgammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 2*cube) +
					(lossEquity - gammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - cube);
		}
		return value;
	}

	@Override
	public boolean shouldDouble(final BoardState gameBoard,
			final float [] equities) {
		final boolean result;
		int myAway = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirAway = gameBoard.getGoal() - gameBoard.getOpponent().score;
		int cube = gameBoard.getCube().getMultiplier();

		// Checked first, so when both sides are within one cube the answer is no double.
		if (cube >= myAway) {
			result = false;
		} else if (cube >= theirAway) {
			result = true;
		} else {
			//Backgammon equities are taken as zero here.
			float backgammonWinEquity = 0;
			// As in equity(), but the index 0 and 4 layers are zeroed before use.
			final float backgammonLossEquity = 0;
			float gammonWinEquity = equities[1];
			final float gammonLossEquity = equities[3];
			final float winEquity = equities[2];
			final float lossEquity = 1 - winEquity;

			// Value of the position without doubling.
			final float win = backgammonWinEquity * ShotProbabilities.getWinProbability(myAway - 3*cube, theirAway) +
					(gammonWinEquity - backgammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 2*cube, theirAway) +
					(winEquity - gammonWinEquity) * ShotProbabilities.getWinProbability(myAway - cube, theirAway) +
					(lossEquity - gammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - cube) +
					(gammonLossEquity - backgammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 2*cube) +
					backgammonLossEquity * ShotProbabilities.getWinProbability(myAway, theirAway - 3*cube);

			// Chance the opponent does not get a double shot at the doubled cube.
			float redouble = 1f - ShotProbabilities.getDoubleShotChance(myAway, theirAway, 2*cube);
			// A loss share above that bound never doubles.
			if (lossEquity > redouble) {
				result = false;
			} else {
				// Rescales so scaledLoss + scaledWin = 1; e.g. loss 0.3 with redouble 0.6 gives
				// 0.5 and 0.5.
				final float scaledLoss = lossEquity / redouble;
				final float scaledWin = 1 - scaledLoss;
				// Clamp so the difference terms below cannot go negative.
				if (gammonWinEquity > scaledWin) {
					if (backgammonWinEquity > scaledWin) {
						backgammonWinEquity = scaledWin;
					}
					gammonWinEquity = scaledWin;
				}
				// With the cube turned, every layer is worth twice as many cubes (2, 4, 6).
				final float winShot = backgammonWinEquity * ShotProbabilities.getWinProbability(myAway - 6*cube, theirAway) +
						(gammonWinEquity - backgammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 4*cube, theirAway) +
						(scaledWin - gammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 2*cube, theirAway) +
						(scaledLoss - gammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 2*cube) +
						(gammonLossEquity - backgammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 4*cube) +
						backgammonLossEquity * ShotProbabilities.getWinProbability(myAway, theirAway - 6*cube);

				// Doubles only when the no-double value is below both the one-cube win chance and
				// the doubled value.
				result = (win < ShotProbabilities.getWinProbability(myAway - cube, theirAway) &&
						win < winShot);
			}
		}

		return result;
	}

	@Override
	public boolean shouldTake(final BoardState gameBoard, final float [] equities) {
		final boolean result;
		int myAway = gameBoard.getGoal() - gameBoard.getCurrentPlayer().score;
		int theirAway = gameBoard.getGoal() - gameBoard.getOpponent().score;
		int cube = gameBoard.getCube().getMultiplier();

		// Always takes when the current cube already gives the opponent the match.
		if (cube >= theirAway) {
			result = true;
		} else {
			//Backgammon equities are taken as zero here.
			final float backgammonWinEquity = 0;
			final float gammonWinEquity = equities[1];
			final float winEquity = equities[2];
			final float lossEquity = 1 - winEquity;
			float gammonLossEquity = equities[3];
			float backgammonLossEquity = 0;
			// One point from the goal: compares using single-roll probabilities instead of the
			// match table.
			if (myAway == 1) {
				float takeEquity = winEquity +
						(lossEquity - gammonLossEquity) * (1 - ShotProbabilities.getRollProbability(theirAway - 2*cube)) +
						(gammonLossEquity - backgammonLossEquity) * (1 - ShotProbabilities.getRollProbability(theirAway - 4*cube)) +
						backgammonLossEquity * (1 - ShotProbabilities.getRollProbability(theirAway - 6*cube));
				result = takeEquity > (1 - ShotProbabilities.getRollProbability(theirAway - cube));
			} else {
				float redouble = 1 - ShotProbabilities.getDoubleShotChance(theirAway, myAway, 2*cube);
				// Takes outright when the win share exceeds the no-redouble chance.
				if (winEquity > redouble) {
					result = true;
				} else {
					float winShot = winEquity / redouble;
					float loseShot = 1 - winShot;
					// Mirror of the clamp in shouldDouble, on the loss side.
					if (gammonLossEquity > loseShot) {
						if (backgammonLossEquity > loseShot) {
							backgammonLossEquity = loseShot;
						}
						gammonLossEquity = loseShot;
					}
					final float winAll = backgammonWinEquity * ShotProbabilities.getWinProbability(myAway - 6*cube, theirAway) +
							(gammonWinEquity - backgammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 4*cube, theirAway) +
							(winShot - gammonWinEquity) * ShotProbabilities.getWinProbability(myAway - 2*cube, theirAway) +
							(loseShot - gammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 2*cube) +
							(gammonLossEquity - backgammonLossEquity) * ShotProbabilities.getWinProbability(myAway, theirAway - 4*cube) +
							backgammonLossEquity * ShotProbabilities.getWinProbability(myAway, theirAway - 6*cube);

					final float winIt = ShotProbabilities.getWinProbability(myAway, theirAway - cube);
					result = winAll > winIt;
				}
			}
		}

		return result;
	}

}
