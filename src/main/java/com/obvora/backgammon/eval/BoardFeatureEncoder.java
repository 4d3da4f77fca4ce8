/*
 * Encodes a board into 220 network inputs from the view of player index. Points 0, 25, 26 and -1
 * get one slot each. Each occupied own point gets five slots and each occupied opponent point
 * four, with opponent points laid out in reverse order.
 */
package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

public class BoardFeatureEncoder implements FeatureEncoder {

	@Override
	public int getInputSize() {
		return 220;
	}

	@Override
	public void encode(BoardState gameBoard, int index, float[] networkInputs) {

		final BoardPoints gameBoardPoints = gameBoard.getPoints();

		// Clears every slot first because only occupied points are written below; the array needs
		// at least 220 entries.
		for (int i = 0; i < networkInputs.length; i++) {
			networkInputs[i] = 0;
		}

		networkInputs[0] = gameBoardPoints.getPoint(BoardState.toPlayerPoint(0, index)).count() / 2f;
		networkInputs[121] = gameBoardPoints.getPoint(BoardState.toPlayerPoint(25, index)).count() / 15f;
		networkInputs[122] = gameBoardPoints.getPoint(BoardState.toPlayerPoint(26, index)).count() / 2f;
		networkInputs[219] = gameBoardPoints.getPoint(BoardState.toPlayerPoint(-1, index)).count() / 15f;
		for (int j = 0; j < 24; j++) {
			final IntStack point = gameBoardPoints.getPoint(BoardState.toPlayerPoint(j + 1, index));
			final int pointCount = point.count();
			if (pointCount == 0) {
				continue;
			}

			//Own points take five inputs each, opponent points four.
			final int pointNetIndex = (point.peek() == index) ?
					j * 5 + 1 : (23 - j) * 4 + 123;

			// Example: five own checkers at j = 2 set slots 11 to 13 to 1 and slot 14 to (5 - 3) /
			// 2 = 1; a lone own checker instead fills its fifth slot from countShots.
			networkInputs[pointNetIndex] = 1f;
			if (pointCount > 1) {
				networkInputs[pointNetIndex + 1] = 1f;
				if (pointCount > 2) {
					networkInputs[pointNetIndex + 2] = 1f;
					if (pointCount > 3) {
						networkInputs[pointNetIndex + 3] = (pointCount - 3) / 2f;
					}
				}
			} else if (point.peek() == index) {
				//Own blot: encode how often it can be hit.
				final int hits = ShotProbabilities.countShots(gameBoardPoints, index, j + 1);
				networkInputs[pointNetIndex + 4] = hits / 114f;
			}
		}
	}

}
