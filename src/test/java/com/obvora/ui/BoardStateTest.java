package com.obvora.ui;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules, driven through BoardState in the order the game calls it: applyRoll for a roll,
 * pickUp and dropAt for a checker, advanceTurn to pass the turn, offerDouble, takeDouble and
 * dropDouble for the cube. Side 0 moves from point 1 towards 25, side 1 from 24 towards 0.
 */
public class BoardStateTest {

	private static int count(BoardState b, int point) {
		return b.getPoints().getPoint(point).count();
	}

	private static int top(BoardState b, int point) {
		return b.getPoints().getPoint(point).peek();
	}

	private static void play(BoardState b, int from, int to) {
		b.pickUp(from);
		assertEquals("pick up " + from, 8, b.getPhase());
		b.dropAt(to);
	}

	/**
	 * Opening 6-1 won by side first, played 13/7 8/7; returns phase 4 with the other side to roll.
	 */
	private static BoardState afterOpening(int first) {
		BoardState b = new BoardState();
		b.setGoal(7);
		b.startGame();
		b.applyRoll(first == 0 ? 6 : 1, 0);
		b.applyRoll(0, first == 0 ? 1 : 6);
		b.advanceTurn();
		play(b, BoardState.toPlayerPoint(12, first), BoardState.toPlayerPoint(18, first));
		play(b, BoardState.toPlayerPoint(17, first), BoardState.toPlayerPoint(18, first));
		assertEquals(9, b.getPhase());
		b.advanceTurn();
		return b;
	}

	/** Replaces the checkers: pairs of point and count, a negative count for side 1. */
	private static void layout(BoardState b, int... pairs) {
		b.getPoints().reset();
		for (int i = 0; i < pairs.length; i += 2) {
			for (int n = 0; n < Math.abs(pairs[i + 1]); n++) {
				b.getPoints().getPoint(pairs[i]).push(pairs[i + 1] > 0 ? 0 : 1);
			}
		}
	}

	@Test
	public void openingRollOneDieEachTieRollsAgainHigherMovesFirst() {
		BoardState b = new BoardState();
		b.startGame();
		b.applyRoll(3, 6);
		assertEquals(1, b.getPhase());
		b.applyRoll(5, 3);
		assertEquals("tie", 2, b.getPhase());
		b.advanceTurn();
		assertEquals(1, b.getPhase());
		assertEquals(0, b.getTurn());

		b.applyRoll(2, 1);
		b.applyRoll(4, 5);
		assertEquals(3, b.getPhase());
		assertEquals("the higher die moves first", 1, b.getTurn());
		assertEquals(2, b.getDice().getValue(0));
		assertEquals(5, b.getDice().getValue(1));
		b.advanceTurn();
		assertEquals(7, b.getPhase());
		// Side 1 plays the 5-2 from its midpoint (13): 13/8 and 13/11.
		MoveList moves = new MoveList(4);
		b.generateMoves(13, moves);
		assertTrue(moves.size() >= 2);
		play(b, 13, 8);
		play(b, 13, 11);
		assertEquals(9, b.getPhase());
		b.advanceTurn();
		assertEquals(4, b.getPhase());
		assertEquals(0, b.getTurn());
	}

	@Test
	public void pickUpDropLegalIllegalAndUndo() {
		BoardState b = new BoardState();
		b.startGame();
		b.applyRoll(6, 0);
		b.applyRoll(0, 1);
		b.advanceTurn();
		assertEquals(0, b.getTurn());

		// 13 holds five checkers of side 1: a drop there is illegal and the checker returns.
		b.pickUp(12);
		assertEquals(8, b.getPhase());
		assertEquals(4, count(b, 12));
		b.dropAt(13);
		assertEquals(7, b.getPhase());
		assertEquals(5, count(b, 12));
		assertEquals(5, count(b, 13));
		assertEquals(1, top(b, 13));

		play(b, 12, 18);
		assertEquals(7, b.getPhase());
		assertEquals(4, count(b, 12));
		assertEquals(0, top(b, 18));
		assertEquals("the 6 is used", 0, b.getDice().getRemaining(0));

		// Dropped back on its origin: the move is undone and the die is free again.
		play(b, 18, 12);
		assertEquals(7, b.getPhase());
		assertEquals(5, count(b, 12));
		assertEquals(0, count(b, 18));
		assertEquals(1, b.getDice().getRemaining(0));
		assertEquals(0, b.getPlayedMoves().size());

		play(b, 12, 18);
		play(b, 17, 18);
		assertEquals("both dice used", 9, b.getPhase());
		assertEquals(2, count(b, 18));
	}

	@Test
	public void hitSendsToBarAndTheNextMoveMustEnter() {
		BoardState b = afterOpening(1);
		assertEquals(0, b.getTurn());
		layout(b, 1, 2, 12, 13, 5, -1, 13, -14);
		b.applyRoll(4, 3);

		play(b, 1, 5);
		assertEquals(0, top(b, 5));
		assertEquals("side 1's bar", 1, count(b, 26));
		assertEquals(1, top(b, 26));
		// Undone: the hit checker comes back from the bar.
		play(b, 5, 1);
		assertEquals(1, top(b, 5));
		assertEquals(0, count(b, 26));
		assertEquals(2, count(b, 1));

		play(b, 1, 5);
		play(b, 12, 15);
		assertEquals(9, b.getPhase());
		b.advanceTurn();
		assertEquals(1, b.getTurn());

		b.applyRoll(6, 5);
		assertEquals(7, b.getPhase());
		b.pickUp(13);
		assertEquals("no other checker may move", 7, b.getPhase());
		play(b, 26, 20);
		assertEquals(0, count(b, 26));
		assertEquals(1, top(b, 20));
	}

	@Test
	public void bearOffScoresSingleGammonBackgammonTimesTheCube() {
		// Side 1 doubles (taken, cube 2), then bears off its last three with 4-4; side 0 loses.
		int[][] losers = {
			{25, 1, 20, 14}, // one checker off: single game
			{20, 15}, // none off: gammon
			{20, 14, 3, 1}, // one in the winner's home: backgammon
			{20, 14, -1, 1}, // one on the bar: backgammon
		};
		int[] won = {2, 4, 6, 6};
		for (int i = 0; i < losers.length; i++) {
			BoardState b = afterOpening(0);
			assertEquals(1, b.getTurn());
			int[] pairs = new int[losers[i].length + 8];
			System.arraycopy(new int[] {0, -12, 8, -1, 4, -1, 1, -1}, 0, pairs, 0, 8);
			System.arraycopy(losers[i], 0, pairs, 8, losers[i].length);
			layout(b, pairs);
			b.offerDouble();
			b.takeDouble();
			assertEquals(2, b.getCube().getMultiplier());

			b.applyRoll(4, 4);
			b.pickUp(4);
			assertEquals("no bearing off while 8 is outside home", 7, b.getPhase());
			play(b, 8, 4);
			b.pickUp(1);
			assertEquals("a higher die bears off only the rearmost checker", 7, b.getPhase());
			play(b, 4, 0);
			play(b, 4, 0);
			assertEquals(14, count(b, 0));
			assertEquals(7, b.getPhase());
			play(b, 1, 0);
			assertEquals(15, count(b, 0));
			assertEquals("case " + i, won[i], b.getPlayer(1).score);
			assertEquals(0, b.getPlayer(0).score);
			assertEquals(10, b.getPhase());
		}
	}

	@Test
	public void doubleOfferedTakenAndDropped() {
		BoardState b = afterOpening(0);
		assertEquals(1, b.getTurn());
		b.offerDouble();
		assertEquals(5, b.getPhase());
		assertEquals("the responder decides", 0, b.getTurn());
		b.takeDouble();
		assertEquals(4, b.getPhase());
		assertEquals(1, b.getTurn());
		assertEquals(2, b.getCube().getMultiplier());
		assertEquals("the taker owns the cube", 0, b.getCube().getValue());
		b.offerDouble();
		assertEquals("side 1 may not redouble", 4, b.getPhase());

		b = afterOpening(0);
		b.offerDouble();
		b.dropDouble();
		assertEquals(10, b.getPhase());
		assertEquals(1, b.getTurn());
		assertEquals("the doubler scores the cube", 1, b.getPlayer(1).score);
		assertEquals(0, b.getPlayer(0).score);
	}

	@Test
	public void rollWithNoLegalMovePassesTheTurn() {
		BoardState b = afterOpening(1);
		assertEquals(0, b.getTurn());
		// Side 0 is on the bar against a closed board.
		layout(b, -1, 1, 20, 14, 1, -2, 2, -2, 3, -2, 4, -2, 5, -2, 6, -2, 7, -3);
		b.applyRoll(3, 5);
		assertEquals(12, b.getPhase());
		b.pickUp(-1);
		assertEquals(12, b.getPhase());
		b.advanceTurn();
		assertEquals(4, b.getPhase());
		assertEquals(1, b.getTurn());
	}
}
