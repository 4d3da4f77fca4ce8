/*
 * Scores a position as the difference between two per-player scores built from lookup tables, and
 * makes cube decisions from pip counts and match score alone. scorePosition walks one player's
 * points from 24 down to 0, valuing blots by distance from the last opposing checker passed and
 * points by checker count. evaluate subtracts the opponent's score from the mover's and may add
 * noise chosen by skillLevel. The cube methods never read the tables.
 */
package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

import java.util.Random;

public class HeuristicEvaluator implements Evaluator {
	/**
	 * Set by setSkillLevel; 0 and 1 add noise in evaluate, and any other value adds none.
	 */
	private int skillLevel = 2;
	/**
	 * Indexed by player-relative point: 0 to 24 for board points and 25 for the off point.
	 */
	private static final int [] pipCounts = new int [] {
		-15, 10, 20, 30, 40, 50, 60, 70, 78, 86, 94, 102,
		110, 119, 125, 131, 137, 143, 149, 156, 160, 164, 168, 172, 176, 215
	};
	/**
	 * Indexed by bestIn and nextBest, which are always decremented before use and so stay within 0
	 * to 24.
	 */
	private static final int [] blotPenalties = new int [] {
		0, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 3, 2, 3, 5, 6, 6, 16, 15, 15,
		14, 12, 11
	};
	/**
	 * Indexed by a point's checker count, so it covers counts up to 15.
	 */
	private static final int [] hitPenalties = new int [] {
		0, 0, 20, 20, 18, 12, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	private static final Random random = new Random();

	private int scorePosition(final BoardState gameBoard, final int index) {
		final BoardPoints gameBoardPoints = gameBoard.getPoints();
		final IntStack barPoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(26, index));
		boolean nearBar = barPoint.count() > 0;
		// bestIn restarts at 25 for a checker on point 26 or each opposing checker passed, and
		// drops by one per point scanned; nextBest keeps the run before it.
		int bestIn = nearBar ? 25 : 0;
		int nextBest = 0;
		final IntStack offPoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(25, index));
		int result = offPoint.count() * pipCounts[25];
		// Bear-off is only considered when point 26 is empty; the scan below may still clear it.
		boolean possibleBearOff = (bestIn == 0);
		if (possibleBearOff) {
			int countInOut = offPoint.count();
			// Stops as soon as all 15 checkers are counted; meeting an opposing checker first
			// clears possibleBearOff.
			for (int j = 24; j >= 0 && countInOut < 15; j--) {
				final IntStack point = gameBoardPoints.getPoint(BoardState.toPlayerPoint(j, index));
				if (point.count() == 0) {
					continue;
				} else if (point.peek() != index) {
					possibleBearOff = false;
					break;
				} else {
					countInOut += point.count();
				}
			}
		}
		// When bear-off is possible, every occupied own point adds one and the hitPenalties term
		// is skipped.
		int fifteenNearBonus = possibleBearOff ? 1 : 0;
		for (int i = 24; i >= 0; i--) {
			if (bestIn > 0) {
				bestIn--;
				if (nextBest  > 0) {
					nextBest--;
				}
			}
			final IntStack point = gameBoardPoints.getPoint(BoardState.toPlayerPoint(i, index));
			if (point.count() == 0) {
				continue;
			} else if (point.peek() == index) {
				result += fifteenNearBonus;
				if (point.count() == 1) {
					//Penalty for blots
					int openness = blotPenalties[bestIn] + blotPenalties[nextBest] / 2;
					// Example: a blot on point 5 with bestIn 19 and nextBest 0 gives openness 16
					// and adds (36 - 16) * 50 / 36 = 27 in integer arithmetic; with openness 0 it
					// adds the full 50.
					result += (36 - openness) * pipCounts[i] / 36;
				} else {
					//Bonus for points
					result += point.count() * pipCounts[i];
					result += possibleBearOff ? 0 : hitPenalties[point.count()];
				}
			} else {
				nextBest = bestIn;
				bestIn = 25;
			}
		}
		return result;
	}

	@Override
	public float evaluate(final BoardState gameBoard, final float [] equities) {
		final int phase = gameBoard.getPhase();
		int result = 2000;
		// Phases 10 and 11 score a fixed 2000 with no board walk.
		if (phase != 10 && phase != 11) {
			final int myIndex = gameBoard.getTurn();
			result = scorePosition(gameBoard, myIndex) - scorePosition(gameBoard, (myIndex + 1) % 2);
			//Lower skill levels add random noise to the score.
			if (skillLevel == 0) {
				// nextInt may be negative, so the noise lies in -159..159 here and -79..79 below.
				result += random.nextInt() % 160;
			} else if (skillLevel == 1) {
				result += random.nextInt() % 80;
			}
		}
		// Only slot 2 carries the score, so the array must hold at least five entries.
		equities[0] = 0f;
		equities[1] = 0f;
		equities[2] = result;
		equities[3] = 0f;
		equities[4] = 0f;
		return getEquity(gameBoard, equities);
	}

	@Override
	public int getCubeValue(final BoardState gameBoard) {
		int value = 1;
		final int remaining = gameBoard.getGoal() - gameBoard.getOpponent().score;
		//Compute number of rounds left
		int executionsToFinish = remaining / gameBoard.getCube().getMultiplier();
		if (remaining % gameBoard.getCube().getMultiplier() > 0) {
			executionsToFinish++;
		}
		if (executionsToFinish > 1) {
			final int myIndex = gameBoard.getTurn();
			final int theirIndex = (myIndex + 1) % 2;
			final int theirPipCount = gameBoard.getPipCount(theirIndex);
			// The zero check guards the division. The value becomes 2 when countPips(myIndex, 19)
			// less the roll reaches 90 percent of the opponent's pips. It becomes 3 only when more
			// than two executions remain and the same ratio with countPips(myIndex, 7) also
			// reaches 90.
			if (theirPipCount != 0 && (gameBoard.countPips(myIndex, 19) - gameBoard.getRoll()) * 100 / theirPipCount >= 90) {
				value = executionsToFinish <= 2 ? 2 : ((gameBoard.countPips(myIndex, 7) - gameBoard.getRoll()) * 100 / theirPipCount < 90 ? 2 : 3);
			}
		}
		return value;
	}

	@Override
	public void setTolerance(final float relativeTolerance) {
		// Always throws, as the interface allows for evaluators without a tolerance.
		throw new IllegalArgumentException();
	}

	@Override
	public void setSkillLevel(final int skillLevel) {
		this.skillLevel = skillLevel;
	}

	@Override
	public boolean shouldDouble(final BoardState gameBoard, final float [] equities) {
		boolean result = false;
		final int gameGoal = gameBoard.getGoal();
		// No double when the current cube already takes this player to the goal; always double
		// when it takes the opponent there.
		final int myPull = gameBoard.getCurrentPlayer().score + gameBoard.getCube().getMultiplier();
		if (myPull < gameGoal) {
			final int theirPull = gameBoard.getOpponent().score + gameBoard.getCube().getMultiplier();
			if (theirPull >= gameGoal) {
				result = true;
			} else {
				final int myIndex = gameBoard.getTurn();
				final int myPips = gameBoard.getPipCount(myIndex);
				if (myPips < 30) {
					//Too soon
				} else {
					final int theirIndex = (myIndex + 1) % 2;
					final int theirPips = gameBoard.getPipCount(theirIndex);
					if (theirPips < 30) {
						//Too soon
					} else {
						final int adjustedPipThreshold = 87;
						// Example: 90 own pips against 100 gives 100 * 83 / 100 = 83, below 87, so
						// it doubles; 100 against 100 gives 93 and it does not.
						if (100 * (myPips - 7) / theirPips < adjustedPipThreshold) {
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public boolean shouldTake(final BoardState gameBoard, final float [] equities) {
		boolean result = true;
		final int gameGoal = gameBoard.getGoal();
		final int theirPull = gameBoard.getOpponent().score + gameBoard.getCube().getMultiplier();
		// Always takes when the current cube carries the opponent to the goal; a zero own pip
		// count also takes.
		if (theirPull >= gameGoal) {
			result = true;
		} else {
			final int myIndex = gameBoard.getTurn();
			final int myPips = gameBoard.getPipCount(myIndex);
			if (myPips != 0) {
				final int theirIndex = (myIndex + 1) % 2;
				final int theirPipsUnadjusted = gameBoard.getPipCount(theirIndex);
				final int adjustedPipThreshold = 80;
				// Example: opponent 87 pips and own 100 give 80, at the threshold, so it passes;
				// opponent 90 gives 83 and it takes.
				if (100 * (theirPipsUnadjusted - 7) / myPips <= adjustedPipThreshold) {
					result = false;
				}
			}

		}
		return result;
	}

	public float getEquity(final BoardState gameBoard, final float [] equities) {
		// Returns slot 2, where evaluate stores the raw score.
		return equities[2];
	}

	@Override
	public int getCubeOwner(final BoardState gameBoard, final float[] equities) {
		// Always reports owner 0 whatever the board.
		return 0;
	}

}
