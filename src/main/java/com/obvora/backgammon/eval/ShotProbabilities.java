package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

/**
 * Contains methods which calculate race and shot probabilities from tabulated values.
 */
public class ShotProbabilities {
	/**
	 * Triangular table: theirPips 1..10 has rows of 10 down to 1, covering myPips from theirPips +
	 * 1 to 11.
	 */
	private static final float [] shotTable = {
		.31855f, .24923f, .18232f, .15549f, .10975f, .09102f, .06440f, .05409f, .03853f, .03216f,
		.40036f, .32816f, .25476f, .19805f, .15570f, .12251f, .09627f, .07463f, .05878f,
		.42627f, .34974f, .28576f, .23486f, .19092f, .15665f, .12562f, .10269f,
		.42255f, .35447f, .29814f, .25145f, .20871f, .17245f, .14267f,
		.43172f, .37133f, .31960f, .27261f, .23083f, .19557f,
		.43685f, .38224f, .33046f, .28439f, .24371f,
		.44395f, .39006f, .34153f, .29732f,
		.44507f, .39475f, .34829f,
		.44952f, .40104f,
		.45051f
	};

	/**
	 * Entries for 2..11 pips, read at pips - 2.
	 */
	private static final float [] tailTable = {
		.48811f, .31770f, .30588f, .18538f, .17763f, .11064f, .10574f, .06667f, .06277f, .03988f
	};

	//Beyond the table, the probability decays geometrically.
	public static float getRollProbability(final int pips) {
		final float res;
		if (pips <= 0) {
			res = 1f;
		} else if (pips == 1) {
			res = .5f;
		} else if (pips > tailTable.length + 1) {
			res = (float)(tailTable[tailTable.length - 1] * Math.pow(.77, (pips - tailTable.length - 1)));
		} else {
			res = tailTable[pips - 2];
		}
		return res;
	}

	public static float getWinProbability(int myPips, final int theirPips) {
		final float result;
		// Only the case with myPips above theirPips is tabulated; the rest is the complement.
		if (myPips < theirPips) {
			result = 1 - getWinProbability(theirPips, myPips);
		} else if (myPips == theirPips) {
			result = .5f;
		} else if (!(theirPips > 0)) {
			result = 0;
		} else if (myPips > 11) {
			//Linear interpolation between the two closest table values, scaled by proportion
			final float adjustedMyPips = 11f * theirPips / myPips;
			final int lower = (int)Math.floor(adjustedMyPips);
			final int higher = (int)Math.ceil(adjustedMyPips);
			float sub = getWinProbability(11, lower);
			if (lower != higher) {
				sub += (adjustedMyPips - lower) * (getWinProbability(11, higher) - sub) / (higher - lower);
			}
			result = sub;
		} else {
			//Triangular table indexed by both pip counts
			final int index = ((theirPips - 1) * (20 - theirPips) / 2) + (myPips - 2);
			result = shotTable[index];
		}
		return result;
	}

	/**
	 * @param myCurrentPips
	 * @param theirCurrentPips
	 * @param pips
	 * @return Chance of a double shot, with pip counts capped at 11
	 */
	public static float getDoubleShotChance(int myCurrentPips, int theirCurrentPips, final int pips) {
		final int myShotPips;
		final float result;
		// Both counts are capped at 11 to stay within the table.
		if (myCurrentPips > 11) {
			myShotPips = 11;
		} else {
			myShotPips = myCurrentPips;
		}
		if (theirCurrentPips > 11) {
			theirCurrentPips = 11;
		}
		float shotChance;
		shotChance = getWinProbability(myShotPips, theirCurrentPips - pips) - getWinProbability(myShotPips, theirCurrentPips - 2 * pips);
		if (shotChance == 0) {
			result = 0f;
		} else {
			float unshotChance = getWinProbability(myShotPips - 2 * pips, theirCurrentPips) - getWinProbability(myShotPips, theirCurrentPips - 2 * pips);
			// Recurses with the sides swapped and pips doubled.
			result = (shotChance / unshotChance) * (1 - getDoubleShotChance(theirCurrentPips, myShotPips, 2 * pips));
		}
		return result;
	}

	/**
	 * Method for counting hits on a racing board.
	 *
	 * @param gameBoardPoints
	 * @param index
	 * @param i <tt>i</tt> indexes the blot's point
	 * @return
	 */
	public static int countShots(final BoardPoints gameBoardPoints, final int index, final int i) {
		int hits = 0;
		//Don't check forward pips
		for (int j = i + 1; j <= 26; j++) {
			final IntStack point = gameBoardPoints.getPoint(BoardState.toPlayerPoint(j, index));
			if (point.count() == 0 || point.peek() == index) {
				continue; //Leads to this player's pip
			}
			hits += countShotsFrom(gameBoardPoints, index, j, i);
		}
		return hits;
	}

	/**
	 * Counts the rolls with which the opposing checkers on <code>destination</code> can hit
	 * this player's blot on <code>origin</code>.
	 *
	 * @param gameBoardPoints
	 * @param index Player's index
	 * @param destination The point holding the opposing checkers
	 * @param origin The point holding the blot
	 *
	 * @return
	 */
	public static int countShotsFrom(final BoardPoints gameBoardPoints, final int index, final int destination, final int origin) {
		final int result;
		//Check if the shot is actually possible
		final IntStack originPoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(origin, index));
		// Zero unless origin holds exactly one of this player's checkers.
		if (originPoint.count() != 1 || originPoint.peek() != index) {
			result = 0;
		} else {
			//Check destination
			final IntStack destinationPoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(destination, index));
			if (destinationPoint.count() == 0 || destinationPoint.peek() == index) {
				result = 0;
			} else {

				final int barCount = gameBoardPoints.getPoint(BoardState.toPlayerPoint(26, index)).count();
				// With two or more checkers on the bar, combination shots are not counted.
				final boolean canEnter = (barCount == 0 || (barCount == 1 && destination == 26));
				// Upper bound on the number of moves of one die in a doubles roll; e.g. an empty
				// bar and a destination other than 26 give 4.
				final int barBonus = (destination == 26 ? 5 - barCount : 4 - barCount);
				final boolean [] primed = new boolean [6];
				if (barCount > 0) {
					//Mark the points that block entry.
					for (int i = 0; i < 6; i++) {
						final IntStack intermediatePoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(24 - i, index));
						primed[i] = (intermediatePoint.count() > 1 && intermediatePoint.peek() == index);
					}
				}

				int entryShots;
				int separation;
				if (destination == 26) {
					// From the bar, the distance counts from 25.
					separation = 25 - origin;
				} else {
					separation = destination - origin;
				}
				if (separation <= 6) {
					if (barCount == 0 || destination == 26) {
						// 11 of the 36 rolls contain any given number.
						entryShots = 11;
					} else {
						if (barCount == 1) {
							entryShots = 0;
							for (int i = 0; i < 6; i++) {
								if (primed[i]) {
									continue;
								}
								final int die = i + 1;
								// Each open die counts both orders, except the one equal to the
								// distance, counted once.
								entryShots += ((die == separation) ? 1 : 2);
							}
						} else if (barCount < 4) {
							entryShots = (primed[separation - 1] ? 0 : 1);
						} else {
							entryShots = 0;
						}
					}
				} else {
					entryShots = 0;
				}

				int stallShots = 0;
				final int limitDie = Math.min(separation, 6);
				for (int i = 1; i <= limitDie; i++) {
					//Check whether the blot can be reached with a double
					if (separation / i > 1 && separation % i == 0 && separation / i <= barBonus && !primed[i - 1]) {
						boolean intermediateBlocked = false;
						//Check whether intermediate points block
						for (int j = i; j < separation; j += i) {
							final IntStack intermediatePoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(origin + j, index));
							if (intermediatePoint.count() > 1 && intermediatePoint.peek() == index) {
								intermediateBlocked = true;
								break;
							}
						}
						if (!intermediateBlocked) {
							++stallShots;
						}
					}
					//Combination of two different dice
					if (canEnter) {
						final int die = separation - i;
						// die > i counts each pair of different dice once; the pair scores 2 for
						// its two orders.
						if (die > i && die <= 6) {
							boolean intermediateBlocked = false;
							final IntStack intermediatePoint = gameBoardPoints.getPoint(BoardState.toPlayerPoint(origin + i, index));
							// Blocked only when both possible landing points are held.
							if (intermediatePoint.count() > 1 && intermediatePoint.peek() == index) {
								final IntStack intermediatePoint2 = gameBoardPoints.getPoint(BoardState.toPlayerPoint(die + origin, index));
								if (intermediatePoint2.count() > 1 && intermediatePoint2.peek() == index) {
									intermediateBlocked = true;
								}
							}
							if (!intermediateBlocked) {
								stallShots += 2;
							}
						}
					}
				}
				result = stallShots + entryShots;
			}
		}
		return result;
	}

}
