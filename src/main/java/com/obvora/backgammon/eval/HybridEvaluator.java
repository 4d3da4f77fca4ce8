/*
 * Chooses, on every call, which of two evaluators answers. When isBearingOff holds for the board,
 * the bear-off evaluator handles evaluate, cube value, double, take and cube-owner queries;
 * otherwise the contact evaluator does. Tolerance and skill settings go to both, so either one can
 * be picked later with the same settings. No phase is stored, and each query rescans the board.
 */
package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

public class HybridEvaluator implements Evaluator {

    // The evaluators to use for the different game phases.
    private final Evaluator contactEvaluator;
    private final Evaluator bearOffEvaluator;

    public HybridEvaluator(Evaluator contactEvaluator, Evaluator bearOffEvaluator) {
        this.contactEvaluator = contactEvaluator;
        this.bearOffEvaluator = bearOffEvaluator;
    }

    // Returns true if the bear-off evaluator should be used.
    public static boolean isBearingOff(BoardPoints points) {
        // Scanning down from point 26, all 15 checkers must be counted before
        // a point held by color 1 is met.
        int counted = 0;
        // Scans points 26 down to 1 and stops once 15 checkers are counted, so point 0 is never
        // read. Example: if 15 checkers of the other color sit on points 24 to 20, the scan
        // returns true before any lower point is looked at. If a color-1 stack on point 22 is met
        // before the count reaches 15, it returns false.
        for (int i = 26; i > 0 && counted < 15; i--) {

            IntStack stack = points.getPoint(i);
            int count = stack.count();
            if (count > 0) {
                if (stack.peek() == 1) return false;
                counted += count;
            }
        }
        return (counted == 15);
    }

    @Override
    public float evaluate(BoardState state, float[] results) {
        BoardPoints points = state.getPoints();
        return (isBearingOff(points) ? bearOffEvaluator : contactEvaluator).evaluate(state, results);
    }

    @Override
    public int getCubeValue(BoardState state) {
        BoardPoints points = state.getPoints();
        return (isBearingOff(points) ? bearOffEvaluator : contactEvaluator).getCubeValue(state);
    }

    @Override
    public void setTolerance(float percent) {
        contactEvaluator.setTolerance(percent);
        bearOffEvaluator.setTolerance(percent);
    }

    @Override
    public void setSkillLevel(int level) {
        contactEvaluator.setSkillLevel(level);
        bearOffEvaluator.setSkillLevel(level);
    }

    @Override
    public boolean shouldDouble(BoardState state, float[] results) {
        BoardPoints points = state.getPoints();
        return (isBearingOff(points) ? bearOffEvaluator : contactEvaluator).shouldDouble(state, results);
    }

    @Override
    public boolean shouldTake(BoardState state, float[] results) {
        BoardPoints points = state.getPoints();
        return (isBearingOff(points) ? bearOffEvaluator : contactEvaluator).shouldTake(state, results);
    }

    @Override
    public int getCubeOwner(BoardState state, float[] results) {
        BoardPoints points = state.getPoints();
        return (isBearingOff(points) ? bearOffEvaluator : contactEvaluator).getCubeOwner(state, results);
    }
}
