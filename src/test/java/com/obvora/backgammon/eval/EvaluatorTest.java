package com.obvora.backgammon.eval;

import static org.junit.Assert.*;

import com.obvora.ui.BoardState;
import com.obvora.ui.Move;
import com.obvora.ui.MoveList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class EvaluatorTest {

	/** Opening 6-1 won by side 0: phase 7, side 0 to move. */
	private static BoardState opened() {
		BoardState b = new BoardState();
		b.setGoal(7);
		b.startGame();
		b.applyRoll(6, 0);
		b.applyRoll(0, 1);
		b.advanceTurn();
		return b;
	}

	/** Searches the snapshot as the game does, then plays the result on the board itself. */
	private static int searchAndPlay(BoardState b) {
		b.saveSnapshot();
		MoveList best = new MoveSearcher(new HeuristicEvaluator()).findBestMoves(b.getSnapshot(), new float[5]);
		Move m = new Move(0, 0, 0, false);
		for (int i = 0; i < best.size(); i++) {
			best.getMove(i, m);
			b.pickUp(m.from);
			assertEquals("pick up " + m.from, 8, b.getPhase());
			b.dropAt(m.to);
			assertEquals("drop on " + m.to, b.getTurn(), b.getPoints().getPoint(m.to).peek());
		}
		return best.size();
	}

	@Test
	public void searcherReturnsTheBestFullLegalPlay() {
		BoardState b = opened();
		assertEquals(2, searchAndPlay(b));
		assertEquals("every die used", 9, b.getPhase());
		assertEquals("the best 6-1 makes the bar point (13/7 8/7)", 2, b.getPoints().getPoint(18).count());

		b.advanceTurn();
		b.applyRoll(3, 3);
		assertEquals(4, searchAndPlay(b));
		assertEquals(9, b.getPhase());
	}

	/**
	 * A net with one hidden node and five outputs whose win output is sigmoid(winBias) and whose
	 * gammon loss output is sigmoid(gammonLossBias).
	 */
	private static void writeNet(DataOutputStream out, int inputs, float winBias, float gammonLossBias) throws IOException {
		out.writeInt(inputs + 1);
		for (int i = 0; i <= inputs; i++) {
			out.writeFloat(0);
		}
		out.writeInt(10);
		for (int i = 0; i < 10; i++) {
			out.writeFloat(i == 2 ? winBias : i == 3 ? gammonLossBias : 0);
		}
		out.writeInt(5);
	}

	/** The contact net (220 inputs, win sigmoid(contactWin)) followed by the bear-off net (194 inputs, win sigmoid(2)). */
	private static InputStream twoNets(float contactWin, float contactGammonLoss) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeNet(out, 220, contactWin, contactGammonLoss);
		writeNet(out, 194, 2, 0);
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private static final float BEAR_OFF_WIN = (float) (1 / (1 + Math.exp(-2)));

	@Test
	public void loadReadsTwoNetsFromOneStream() throws IOException {
		InputStream in = twoNets(0, 0);
		NeuralNet contact = NeuralNet.load(in);
		NeuralNet bearOff = NeuralNet.load(in);
		assertEquals(-1, in.read());
		assertEquals(220, contact.inputs.length);
		assertEquals(194, bearOff.inputs.length);
		bearOff.forward();
		assertEquals(BEAR_OFF_WIN, bearOff.outputs[2], 1e-6f);
		assertEquals(0.5f, bearOff.outputs[0], 1e-6f);
	}

	/** Built as the game builds its computer player, from the nets of twoNets. */
	private static Evaluator hybrid(float contactWin, float contactGammonLoss) throws IOException {
		InputStream in = twoNets(contactWin, contactGammonLoss);
		return new HybridEvaluator(
				new HitEvaluator(new BoardFeatureEncoder(), NeuralNet.load(in)),
				new HitEvaluator(new BoardEncoder(), NeuralNet.load(in)));
	}

	@Test
	public void hybridUsesTheBearOffNetInABearOffRace() throws IOException {
		Evaluator hybrid = hybrid(0, 0);
		float[] results = new float[5];

		BoardState b = opened();
		hybrid.evaluate(b, results);
		assertEquals("contact", 0.5f, results[2], 1e-6f);

		// Side 0 has passed every checker of side 1.
		b.getPoints().reset();
		for (int n = 0; n < 15; n++) {
			b.getPoints().getPoint(19 + n % 6).push(0);
			b.getPoints().getPoint(1 + n % 6).push(1);
		}
		hybrid.evaluate(b, results);
		assertEquals("bear-off", BEAR_OFF_WIN, results[2], 1e-6f);
	}

	@Test
	public void hybridLetsTheContactNetResignALostContactGame() throws IOException {
		Evaluator hybrid = hybrid(-20, -20);
		float[] results = new float[5];
		BoardState b = opened();
		hybrid.evaluate(b, results);
		// no win and no gammon loss left: a single game is resigned
		assertEquals(1, hybrid.getCubeOwner(b, results));
	}
}
