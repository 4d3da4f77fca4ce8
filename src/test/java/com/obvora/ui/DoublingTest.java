/*
 * Tests the doubling cube and resignations between the local player (side 0) and the computer
 * (side 1) in a full Robolectric game. Each test starts a GameHost, plays the opening roll with
 * startMatch, then acts through board regions and dialog buttons, checking the cube, turn, phase
 * and score that BoardState holds afterwards.
 */
package com.obvora.ui;

import static org.junit.Assert.*;

import com.obvora.backgammon.eval.HeuristicEvaluator;
import com.obvora.backgammon.eval.MoveSearcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Doubling and resigning against the computer, through the game as Launcher joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class DoublingTest {
	@Test
	public void thePlayersDoubleIsTakenOrDroppedAsTheComputerDecides() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		// The player throws 1 and the computer 6, so the computer moves first and the player is
		// then to roll, in phase 4.
		host.startMatch(1, 6);
		// The computer's answer is asked of a copy, so that it can be known in advance without
		// touching the live board.
		board.saveSnapshot();
		board.getSnapshot().offerDouble();
		boolean takes = host.game.computerPlayer.shouldTake(board.getSnapshot());
		// Region 53 offers the double for real; 1000 ms of looper time lets the computer answer
		// it.
		host.pressRegion(53);
		host.run(1000);
		if (takes) {
			// On a take the cube is worth 2 and belongs to side 1, and the doubler, side 0, is to
			// roll again.
			assertEquals(2, board.getCube().getMultiplier());
			assertEquals(1, board.getCube().getValue());
			assertEquals(4, board.getPhase());
			assertEquals(0, board.getTurn());
		} else {
			// On a drop the player scores the cube's value before doubling, 1.
			assertEquals(1, board.getPlayer(0).score);
		}
	}

	@Test
	public void theComputerDoublesAndThePlayerTakes() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		// one point from the goal, the player makes any searcher double
		board.getPlayer(0).score = 2;
		host.playLocalTurn();
		host.runUntil(() -> host.topDialog() != null, 10);
		assertEquals(5, board.getPhase());
		// View 60 in the dialog takes the double: the cube goes to 2, owned by the taker (side 0),
		// and the computer is to roll.
		assertTrue(host.click(60));
		assertEquals(2, board.getCube().getMultiplier());
		assertEquals(0, board.getCube().getValue());
		assertEquals(1, board.getTurn());
	}

	@Test
	public void aResignationIsRefusedOrAccepted() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		host.game.computerPlayer = new MoveSearcher();
		// one checker off each; the player's other 14 stand far from home, so the computer expects a gammon
		BoardPoints points = board.getPoints();
		// Points -1 to 26 include both bars and both bear-off points, so no checker from the
		// opening is left behind.
		for (int p = -1; p <= 26; p++) points.getPoint(p).clear();
		// Side 0 bears off onto 25 and side 1 onto 0, so each of these is one checker already off.
		points.getPoint(25).push(0);
		for (int i = 0; i < 14; i++) points.getPoint(12).push(0);
		points.getPoint(0).push(1);
		for (int i = 0; i < 14; i++) points.getPoint(3).push(1);
		host.pressRegion(54);
		host.run(500);
		// a single game is less than it expects: refused, and play goes on
		assertTrue(host.click(503));
		// Once the refused offer is closed, no resignation is pending and side 1 has scored
		// nothing.
		host.run(1500);
		assertFalse(board.hasPendingResignation());
		assertEquals(0, board.getPlayer(1).score);
		host.run(3000);
		host.pressRegion(54);
		host.run(500);
		// The second offer, through 504, is accepted: the game ends at phase 10 with 2 points, a
		// gammon at cube 1.
		assertTrue(host.click(504));
		host.run(1500);
		assertEquals(10, board.getPhase());
		assertEquals(2, board.getPlayer(1).score);
	}

	@Test
	public void theComputerResignsAndThePlayerAccepts() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		// The evaluator reports side 1 as the cube owner for every position, and this makes the
		// computer offer a resignation on its turn.
		host.game.computerPlayer = new MoveSearcher(new HeuristicEvaluator() {
			@Override
			public int getCubeOwner(BoardState gameBoard, float[] equities) {
				return 1;
			}
		});
		host.playLocalTurn();
		host.runUntil(() -> host.topDialog() != null, 10);
		assertTrue(board.hasPendingResignation());
		// View 0 accepts, and the player scores 1, a single game at cube 1.
		assertTrue(host.click(0));
		assertEquals(1, board.getPlayer(0).score);
		assertEquals(10, board.getPhase());
	}

	@Test
	public void noDoubleWhileTheCubeIsTheOpponents() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(1, 6);
		assertNotNull(host.regionPosition(53));
		// Cube value 1 hands ownership to side 1, so side 0 may no longer double, and the double
		// region disappears from the hit test.
		board.getCube().setValue(1);
		assertFalse(host.game.canDouble());
		assertNull(host.regionPosition(53));
		board.offerDouble();
		assertEquals(4, board.getPhase());
		assertEquals(0, board.getTurn());
	}
}
