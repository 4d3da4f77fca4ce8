/*
 * Turns a board, seen from one player's index, into a float input array.
 */
package com.obvora.backgammon.eval;

import com.obvora.ui.BoardState;

public interface FeatureEncoder {
	public abstract void encode(final BoardState position, final int index, float [] networkInputs);
	public abstract int getInputSize();
}
