/*
 * Turns a board into five probabilities and an equity by encoding it for one color, running the
 * network, optionally adding noise and clamping the outputs, then answers cube questions from
 * those numbers and ShotProbabilities. The slots are kept ordered so results[0] ≤ results[1] ≤
 * results[2] and results[4] ≤ results[3] ≤ 1 − results[2]. Equity adds the first three slots and
 * subtracts 1 − results[2] plus the last two. The network's inputs and outputs arrays are shared
 * working storage that evaluate and getCubeValue overwrite on each call.
 */
package com.obvora.backgammon.eval;

import com.obvora.ui.BoardPoints;
import com.obvora.ui.BoardState;
import com.obvora.ui.IntStack;

import java.util.Random;

public class NeuralEvaluator implements Evaluator {

    /**
     * One generator shared by all instances, read only by addNoise.
     */
    private static final Random random = new Random();
    private float noiseLevel = 0;

    public final FeatureEncoder encoder;
    public final NeuralNet network;

    // Creates a new evaluator configured as specified.
    public NeuralEvaluator(FeatureEncoder encoder, NeuralNet network) {
        this.encoder = encoder;
        this.network = network;

        // encode writes straight into network.inputs, so its declared size must equal that array's
        // length.
        if (encoder.getInputSize() != network.inputs.length)
            throw new IllegalArgumentException();
    }

    /**
     * Applies the ordering clamps first, then zeroes slots the board rules out for the given
     * color, changing results in place. Example: results[1]=0.7 with results[2]=0.6 becomes 0.6,
     * and results[0]=0.65 is then cut to 0.6.
     */
    public static void constrain(BoardPoints board, int color, float[] results) {
        // The results can't be inconsistent, so fix them.
        if (results[1] > results[2]) results[1] = results[2];
        if (results[0] > results[1]) results[0] = results[1];
        if (results[3] > 1 - results[2]) results[3] = 1 - results[2];
        if (results[4] > results[3]) results[4] = results[3];

        if (board.getPoint(BoardState.toPlayerPoint(-1, color)).count() > 0) {
            results[0] = 0;
            results[1] = 0;
        } else if (HybridEvaluator.isBearingOff(board)) {
            IntStack stack = null;
            // After the loop, stack is the first point from 19 to 23 holding the other color's
            // checkers, or point 23 if none does; results[0] survives only in the first case.
            for (int i = 19; i < 24; i++) {
                stack = board.getPoint(BoardState.toPlayerPoint(i, color));
                if (stack.count() > 0 && stack.peek() != color)
                    break;
            }
            if (stack.count() == 0 || stack.peek() == color) results[0] = 0;
        }
        if (board.getPoint(BoardState.toPlayerPoint(25, color)).count() > 0) {
            results[3] = 0;
            results[4] = 0;
        } else if (HybridEvaluator.isBearingOff(board)) {
            IntStack stack = null;
            // Likewise, results[4] is kept only if one of points 6 down to 2 holds this color's
            // checkers; otherwise stack ends on point 2, which is empty or the other color's.
            for (int i = 6; i > 1; i--) {
                stack = board.getPoint(BoardState.toPlayerPoint(i, color));
                if (stack.count() > 0 && stack.peek() == color)
                    break;
            }
            if (stack.count() == 0 || stack.peek() != color) results[4] = 0;
        }
    }

    private void addNoise(float[] from) {
        // Add some (small) noise to all the outputs, keeping them within [0, 1].

        for (int i = 0; i < from.length; i++) {
            // nextFloat() − 0.5 lies in [−0.5, 0.5), so a tolerance of 0.2 moves each output by
            // less than 0.1 before the clamp to [0, 1].
            from[i] += noiseLevel * (random.nextFloat() - 0.5f);
            if (from[i] < 0) from[i] = 0;
            if (from[i] > 1) from[i] = 1;
        }
    }

    @Override
    public float evaluate(BoardState state, float[] results) {

        // Game over
        final int phase = state.getPhase();
        // Phases 10 and 11 bypass the network and fill fixed results from hasCheckersOutside and
        // hasCheckersOnBar; with checkers outside the result is {1, 1, 1, 0, 0}, an equity of 3.
        if (phase == 10 || phase == 11) {
            if (state.hasCheckersOutside())
                results[0] = results[1] = 1;
            else if (state.hasCheckersOnBar())
                results[0] = results[1] = 0;
            else {
                results[0] = 0;
                results[1] = 1;
            }
            results[2] = 1;
            results[3] = results[4] = 0;
        }

        // Otherwise run the network, seen from the side to move.
        else {
            // In phase 4 the network runs for the other color and its outputs are mirrored:
            // results[2] becomes 1 − outputs[2] and the two pairs of outer slots swap ends.
            final boolean flip = (phase == 4);
            int c = state.getTurn();
            if (flip) c = (c + 1) % 2;

            encoder.encode(state, c, network.inputs);
            network.forward();

            // Noise goes in before constrain, so the ordering clamps still hold on what is copied
            // out.
            addNoise(network.outputs);
            constrain(state.getPoints(), c, network.outputs);

            if (flip) {
                results[0] = network.outputs[4];
                results[1] = network.outputs[3];
                results[2] = 1 - network.outputs[2];
                results[3] = network.outputs[1];
                results[4] = network.outputs[0];
            } else
                System.arraycopy(network.outputs, 0, results, 0, network.outputs.length);
        }

        // Return equity
        return equity(state, results);
    }

    @Override
    public int getCubeValue(BoardState state) {

        int goal = state.getGoal();

        int op = goal - state.getOpponent().score;

        int cube = state.getCube().getMultiplier();

        // Don't have enough away that the cube makes a difference.
        if (op <= cube) return 1;

        // Flip turn color.
        int color = (state.getTurn() + 1) % 2;

        // Encodes for the color not on turn, without noise, and computes equity exactly as
        // equity() does.
        encoder.encode(state, color, network.inputs);
        network.forward();

        constrain(state.getPoints(), color, network.outputs);

        float win = network.outputs[2];
        float lose = 1 - win;
        float equity = win + network.outputs[1] + network.outputs[0] -
                (lose + network.outputs[3] + network.outputs[4]);

        // Example: cube 1, op 5, equity 1.5 gives 2; equity 2.5 gives 3; with op 2, any equity
        // above 1 gives 2.
        if (equity <= 1) return 1;

        if (op > cube * 2) {
            if (equity <= 2) return 2;
            return 3;
        }

        return 2;
    }

    @Override
    public void setTolerance(float percent) {
        if (percent < 0 || percent > 0.5f) throw new IllegalArgumentException();
        noiseLevel = percent;
    }

    @Override
    public void setSkillLevel(int level) {}  // No skill.

    public float equity(BoardState state, float[] results) {
        return (results[2] + results[1] + results[0]) -
                ((1 - results[2]) + results[3] + results[4]);
    }

    @Override
    public boolean shouldDouble(BoardState state, float[] results) {

        boolean dbl = false;

        // cp and op are the points each side still needs; the cube checks return before any
        // probability is read.
        int cp = state.getGoal() - state.getCurrentPlayer().score;
        int op = state.getGoal() - state.getOpponent().score;

        int cube = state.getCube().getMultiplier();

        // The cube already covers the points the current player or the opponent needs.
        if (cube >= cp) return false;
        if (cube >= op) return true;

        float win = results[2];
        float gammon = results[1];
        float lose = 1 - win;
        float gammonLoss = results[3];

        // doubled, redoubled and pass weight the gammon, plain win, plain loss and gammon-loss
        // shares by getWinProbability at the scores those outcomes leave; doubling is chosen only
        // when doubled is strictly below both.
        float doubled = ShotProbabilities.getWinProbability(cp - cube * 2, op) * gammon
                + (win - gammon) * ShotProbabilities.getWinProbability(cp - cube, op)
                + (lose - gammonLoss) * ShotProbabilities.getWinProbability(cp, op - cube)
                + ShotProbabilities.getWinProbability(cp, op - cube * 2) * gammonLoss;
        float redoubledGammon = ShotProbabilities.getWinProbability(cp - cube * 4, op) * gammon;
        float redoubled = (win - gammon) * ShotProbabilities.getWinProbability(cp - cube * 2, op) + redoubledGammon
                + (lose - gammonLoss) * ShotProbabilities.getWinProbability(cp, op - cube * 2)
                + ShotProbabilities.getWinProbability(cp, op - cube * 4) * gammonLoss;
        float pass = ShotProbabilities.getWinProbability(cp - cube, op);

        if (doubled < redoubled && doubled < pass) dbl = true;

        return dbl;
    }

    @Override
    public boolean shouldTake(BoardState state, float[] results) {

        boolean take = true;

        int cp = state.getGoal() - state.getCurrentPlayer().score;
        int op = state.getGoal() - state.getOpponent().score;

        int cube = state.getCube().getMultiplier();
        if (cube >= op)
            return true;

        float win = results[2];
        float gammon = results[1];
        float lose = 1 - win;
        float gammonLoss = results[3];

        // When cp is 1 the sum is built from getRollProbability instead; in both branches take
        // stays true only if the left side is strictly greater than the pass value.
        if (cp != 1) {
            float redoubledGammon = ShotProbabilities.getWinProbability(cp - cube * 4, op) * gammon;
            if (!((win - gammon) * ShotProbabilities.getWinProbability(cp - cube * 2, op) + redoubledGammon
                    + (lose - gammonLoss) * ShotProbabilities.getWinProbability(cp, op - cube * 2)
                    + ShotProbabilities.getWinProbability(cp, op - cube * 4) * gammonLoss
                    > ShotProbabilities.getWinProbability(cp, op - cube)))
                take = false;

        } else {
            // The current player needs a single point.
            if (!((lose - gammonLoss) * (1 - ShotProbabilities.getRollProbability(op - cube * 2)) + win
                    + (1 - ShotProbabilities.getRollProbability(op - cube * 4)) * gammonLoss
                    > 1 - ShotProbabilities.getRollProbability(op - cube)))
                take = false;
        }

        return take;
    }

    @Override
    public int getCubeOwner(BoardState state, float[] results) {
        int owner = 0;
        // Returns 0 when results[2] exceeds 0.001. Otherwise it returns 1 if results[3] is below
        // 0.001 or op does not exceed the cube. It returns 2 if results[3] exceeds 0.999 and
        // either results[4] is below 0.001 or op ≤ twice the cube. It returns 3 if results[3] and
        // results[4] both exceed 0.999 and op is above twice the cube. Any value in between gives
        // 0.
        if (!(results[2] > 0.001f)) {
            int op = state.getGoal() - state.getOpponent().score;
            int cube = state.getCube().getMultiplier();
            if (!(results[3] < 0.001f) && op > cube) {
                if (results[3] > 0.999f) {
                    if (!(results[4] < 0.001f) && op > cube * 2) {
                        if (results[4] > 0.999f)
                            owner = 3;
                    } else
                        owner = 2;
                }
            } else
                owner = 1;
        }
        return owner;
    }
}
