package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

/**
 * Contains methods which calculate match and shot probabilities from tabulated values.
 */
public class ShotProbabilities {
	/**
	 * Triangular table: theirAway 1..10 has rows of 10 down to 1, covering myAway from theirAway +
	 * 1 to 11.
	 */
	private static final float [] winTable = {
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
	 * Entries for 2..11 points away, read at away - 2.
	 */
	private static final float [] tailTable = {
		.48811f, .31770f, .30588f, .18538f, .17763f, .11064f, .10574f, .06667f, .06277f, .03988f
	};

	//Beyond the table, the probability decays geometrically.
	public static float getRollProbability(final int away) {
		final float res;
		if (away <= 0) {
			res = 1f;
		} else if (away == 1) {
			res = .5f;
		} else if (away > tailTable.length + 1) {
			res = (float)(tailTable[tailTable.length - 1] * Math.pow(.77, (away - tailTable.length - 1)));
		} else {
			res = tailTable[away - 2];
		}
		return res;
	}

	public static float getWinProbability(int myAway, final int theirAway) {
		final float result;
		// Only the case with myAway above theirAway is tabulated; the rest is the complement.
		if (myAway < theirAway) {
			result = 1 - getWinProbability(theirAway, myAway);
		} else if (myAway == theirAway) {
			result = .5f;
		} else if (!(theirAway > 0)) {
			result = 0;
		} else if (myAway > 11) {
			//Linear interpolation between the two closest table values, scaled by proportion
			final float adjustedMyAway = 11f * theirAway / myAway;
			final int lower = (int)Math.floor(adjustedMyAway);
			final int higher = (int)Math.ceil(adjustedMyAway);
			float sub = getWinProbability(11, lower);
			if (lower != higher) {
				sub += (adjustedMyAway - lower) * (getWinProbability(11, higher) - sub) / (higher - lower);
			}
			result = sub;
		} else {
			//Triangular table indexed by both sides' points away
			final int index = ((theirAway - 1) * (20 - theirAway) / 2) + (myAway - 2);
			result = winTable[index];
		}
		return result;
	}

	/**
	 * @param myAway
	 * @param theirAway
	 * @param cube
	 * @return Chance of a double shot, with both sides' points away capped at 11
	 */
	public static float getDoubleShotChance(int myAway, int theirAway, final int cube) {
		final int myCappedAway;
		final float result;
		// Both counts are capped at 11 to stay within the table.
		if (myAway > 11) {
			myCappedAway = 11;
		} else {
			myCappedAway = myAway;
		}
		if (theirAway > 11) {
			theirAway = 11;
		}
		float shotChance;
		shotChance = getWinProbability(myCappedAway, theirAway - cube) - getWinProbability(myCappedAway, theirAway - 2 * cube);
		if (shotChance == 0) {
			result = 0f;
		} else {
			float unshotChance = getWinProbability(myCappedAway - 2 * cube, theirAway) - getWinProbability(myCappedAway, theirAway - 2 * cube);
			// Recurses with the sides swapped and the cube doubled.
			result = (shotChance / unshotChance) * (1 - getDoubleShotChance(theirAway, myCappedAway, 2 * cube));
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
