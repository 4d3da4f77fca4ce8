package com.obvora.backgammon.eval;

import com.obvora.ui.BoardState;

/**
 * Evaluates board states and suggests double/take decisions.
 */
public interface Evaluator {
	/**
	 * @param gameBoard
	 * @param results contains [winBg, winG, win, loseG, loseBg] when scoring is finished
	 * @return equity of the position
	 */
	public abstract float evaluate(final BoardState gameBoard, final float [] results);

	/**
	 * Suggests the cube value for the current position.
	 */
	public abstract int getCubeValue(final BoardState gameBoard);

	/**
	 * Allows setting net-specific information
	 *
	 * @param relativeTolerance Relative tolerance for one to achieve in network performance
	 * @throws IllegalArgumentException if not implemented by the evaluator
	 */
	public abstract void setTolerance(float relativeTolerance);

	/**
	 * Changes the computer skill level
	 *
	 * @param skillLevel Computer skill level
	 */
	public abstract void setSkillLevel(int skillLevel);

	/**
	 * equities is the array filled by evaluate() for the same board.
	 */
	public abstract boolean shouldDouble(final BoardState gameBoard, final float [] equities);

	public abstract boolean shouldTake(final BoardState gameBoard, final float [] equities);

	/**
	 * equities is the array filled by evaluate() for the same board.
	 */
	public abstract int getCubeOwner(final BoardState gameBoard, final float [] equities);
}
