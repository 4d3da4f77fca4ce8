package com.obvora.ui;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A match against the computer, through the game as Launcher joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class PlayTest {
	@Test
	public void startShowsTheBoardInPlaceOfTheSplash() {
		GameHost host = new GameHost().start();
		assertEquals(1, ((ViewGroup) host.game.getParent()).getChildCount());
		assertEquals(0, host.game.board.getPhase());
		assertTrue(host.game.renderer.buttonVisible[5]);
		assertNotNull(host.regionPosition(56));
	}

	@Test
	public void aMoveByTouchFollowsTheRulesAndUndoTakesItBack() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		assertEquals(7, board.getPhase());
		// 13 holds the computer's five checkers: the drop is illegal and the checker returns
		host.move(12, 13);
		assertEquals(5, board.getPoints().getPoint(12).count());
		assertEquals(7, board.getPhase());
		host.move(12, 18);
		host.run(1000);
		assertEquals(4, board.getPoints().getPoint(12).count());
		assertEquals(1, board.getPoints().getPoint(18).count());
		assertEquals(1, board.getPlayedMoves().size());
		host.pressRegion(52);
		host.run(1000);
		assertEquals(5, board.getPoints().getPoint(12).count());
		assertEquals(0, board.getPoints().getPoint(18).count());
		assertEquals(0, board.getPlayedMoves().size());
	}

	@Test
	public void aCombinedMoveByTouchIsPlayedStepByStep() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		// 13 is the computer's, so 12 reaches 19 by the 6 first, then the 1
		host.move(12, 19);
		Move step = new Move(0, 0, 0, false);
		assertTrue(host.runUntil(() -> board.getPlayedMoves().size() == 1, 2));
		board.getPlayedMoves().peekLast(step);
		assertEquals(18, step.to);
		// the checker that landed on 18 is held again for the next step
		assertEquals(8, board.getPhase());
		assertEquals(18, board.getPickedPoint());
		assertTrue(host.runUntil(() -> board.getPlayedMoves().size() == 2, 2));
		board.getPlayedMoves().peekLast(step);
		assertEquals(18, step.from);
		assertEquals(19, step.to);
		assertEquals(4, board.getPoints().getPoint(12).count());
		assertEquals(0, board.getPoints().getPoint(18).count());
		assertEquals(6, board.getPoints().getPoint(19).count());
	}

	@Test
	public void theComputerPlaysItsRollAndThePlayerRollsNext() {
		GameHost host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(1, 6);
		// the computer won the opening 6-1 and played both dice: its pips fall by 7
		assertEquals(4, board.getPhase());
		assertEquals(167 - 7, board.getPipCount(1));
		assertEquals(167, board.getPipCount(0));
		host.nextDice(3, 5);
		host.tapDice();
		host.run(1500);
		assertEquals(7, board.getPhase());
		assertEquals(2, board.getDice().getRemaining(0) + board.getDice().getRemaining(1));
	}

	/** Leaves the player one checker on 24 and the computer one checker off and 14 on its 3. */
	private static void setUpLastChecker(BoardState board) {
		BoardPoints points = board.getPoints();
		for (int p = -1; p <= 26; p++) points.getPoint(p).clear();
		for (int i = 0; i < 14; i++) points.getPoint(25).push(0);
		points.getPoint(24).push(0);
		points.getPoint(0).push(1);
		for (int i = 0; i < 14; i++) points.getPoint(3).push(1);
	}

	@Test
	public void aGameEndsScoredAndTheMatchEndIsRecorded() {
		GameHost host = new GameHost().start();
		GameView game = host.game;
		BoardState board = game.board;
		host.startMatch(1, 6);
		setUpLastChecker(board);
		host.nextDice(6, 5);
		host.tapDice();
		host.run(1500);
		host.move(24, 25);
		// a single game: the score counts, then the next game starts from the opening
		host.runUntil(() -> board.getPhase() == 1, 10);
		assertEquals(1, board.getPlayer(0).score);
		assertEquals(15, board.getPoints().getPoint(1).count() + board.getPoints().getPoint(12).count()
				+ board.getPoints().getPoint(17).count() + board.getPoints().getPoint(19).count());

		host.nextDice(1, 1);
		host.tapDice();
		host.nextDice(6, 6);
		host.runUntil(() -> board.getPhase() == 4 && board.getCurrentPlayer().type == 0, 30);
		board.getPlayer(0).score = 2;
		setUpLastChecker(board);
		host.nextDice(6, 5);
		host.tapDice();
		host.run(1500);
		host.move(24, 25);
		host.runUntil(() -> board.getPhase() == 11, 5);
		assertEquals(1, game.getStatistics().getCounts()[0]);
		assertTrue(game.matchHistory.hasPending());
		// the match's rounds count as the player's experience
		assertEquals(3, game.getOptions().profile.count);
		host.run(1000);
		host.tap(400, 240);
		host.runUntil(() -> board.getPhase() == 0, 5);
		assertEquals(0, board.getPlayer(0).score);
	}
}
