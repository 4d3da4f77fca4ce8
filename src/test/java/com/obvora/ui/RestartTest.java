/*
 * Stops the game and starts it again through GameHost, then checks what the saved state brings
 * back. A match stopped mid-move returns at its roll with score, length and opponent kept. A match
 * ended by resigning returns at phase 0 with its count recorded. A save file cut short gives a
 * fresh game that can still start a match.
 */
package com.obvora.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game survives the end of its process: Launcher destroyed and started again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class RestartTest {
	@Test
	public void aMatchStoppedDuringAMoveComesBackAsAtItsRoll() {
		GameHost host = new GameHost().start();
		host.game.getOptions().matchLength = 5;
		host.startMatch(6, 1);
		BoardState board = host.game.board;
		board.getPlayer(1).score = 2;
		// Saved again after the opponent's score is set, so the restart sees the score of 2 that
		// the assert at the end expects.
		host.game.saveBoardState();
		// Name and rating are copied before the restart so they can be compared with the opponent
		// the new game selects.
		NamedValue opponent = host.game.aiOpponents.getSelected();
		String opponentName = opponent.name;
		float opponentRating = opponent.value;
		// The 6 is played from 12 to 18 before the restart, yet point 12 holds five checkers again
		// afterwards.
		host.move(12, 18);
		host.run(1000);
		host.restart();
		BoardState after = host.game.board;
		assertEquals(7, after.getPhase());
		assertEquals(6, after.getDice().getValue(0));
		assertEquals(1, after.getDice().getValue(1));
		assertEquals(5, after.getPoints().getPoint(12).count());
		assertEquals(2, after.getPlayer(1).score);
		assertEquals(5, after.getGoal());
		assertEquals(1, after.getPlayer(1).type);
		assertEquals(opponentName, host.game.aiOpponents.getSelected().name);
		assertEquals(opponentRating, host.game.aiOpponents.getSelected().value, 0);
		host.playLocalTurn();
		// the turn comes back to the player, to roll or to answer the computer's double
		host.runUntil(() -> after.getCurrentPlayer().type == 0 && after.getPhase() == 4 || after.getPhase() == 5, 30);
		assertTrue(after.getPhase() == 4 || after.getPhase() == 5);
	}

	@Test
	public void aFinishedMatchStartsAtTheBeginning() {
		GameHost host = new GameHost().start();
		host.startMatch(6, 1);
		// Region 54 is the resign button; view 506 in its pop-up confirms, and phase 11 then marks
		// the match over.
		host.pressRegion(54);
		host.run(500);
		host.click(506);
		host.runUntil(() -> host.game.board.getPhase() == 11, 5);
		host.restart();
		assertEquals(0, host.game.board.getPhase());
		assertEquals(1, host.game.getStatistics().getCounts()[1]);
	}

	@Test
	public void aSavedFileCutShortStartsAFreshGame() throws Exception {
		GameHost host = new GameHost().start();
		host.startMatch(6, 1);
		File saved = host.activity.getFileStreamPath(GameView.SAVE_FILE);
		host.stop();
		try (RandomAccessFile f = new RandomAccessFile(saved, "rw")) {
			// Cut between stop and start, so the next start reads the shortened file.
			f.setLength(f.length() - 20);
		}
		host.start();
		assertEquals(0, host.game.board.getPhase());
		host.startMatch(6, 1);
		assertEquals(7, host.game.board.getPhase());
	}
}
