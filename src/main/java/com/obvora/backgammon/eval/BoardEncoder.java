package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

public class BoardEncoder implements FeatureEncoder {

    @Override
    public int getInputSize() { return 194; }

    @Override
    public void encode(BoardState state, int currentPlayer, float[] features) {
        BoardPoints points = state.getPoints();

        // Clears the whole array, since only nonzero features are written below.
        for (int i = 0; i < features.length; i++)
            features[i] = 0;

        // 24 points with four features each per side, plus one extra
        // feature per side.
        features[96] = (float) points.getPoint(BoardState.toPlayerPoint(25, currentPlayer)).count() / 15;
        // Slots 96 and 193 follow each side's 96 point features, giving 2 * 97 = 194 inputs.
        features[193] = (float) points.getPoint(BoardState.toPlayerPoint(-1, currentPlayer)).count() / 15;

        // for Turn player then Opponent:
        //    1 (checked) if there is at least one checker.
        //    1 (checked) if there are at least two checkers.
        //    1 (checked) if there are at least three checkers.
        //    (n-3)/2 if there are more than 3.
        //
        for (int i = 0; i < 24; i++) {
            IntStack stack = points.getPoint(BoardState.toPlayerPoint(i + 1, currentPlayer));

            int count = stack.count();
            if (count > 0) {

                // Own checkers fill 0..95 by point. Opponent checkers fill 97..192 in reverse
                // point order, so point 1 lands at 189 and point 24 at 97.
                int where = stack.peek() == currentPlayer ? i * 4 : 97 + (23 - i) * 4;

                features[where + 0] = 1;
                if (count > 1) {
                    features[where + 1] = 1;
                    if (count > 2) {
                        features[where + 2] = 1;
                        // Example: 5 checkers give 1, 1, 1, 1.0.
                        if (count > 3)
                            features[where + 3] = ((float) count - 3) / 2;
                    }
                }
            }
        }
    }
}
