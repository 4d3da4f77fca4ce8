/*
 * Plays through the game with key events alone, the way a controller or keyboard user would. The
 * first test reaches a roll by pressing centre, picks up a checker and puts it back with Back,
 * then plays every checker of the roll with centre, RIGHT, centre. The second test moves the focus
 * from the board to the start button with arrow keys. Each key goes through GameHost.key, which
 * also moves focus as the view root does for arrows that nothing handled.
 */
package com.obvora.ui;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class KeyPlayTest {
	@Test
	public void aRollIsPlayedByKeys() {
		GameHost host = new GameHost().start();
		GameView game = host.game;
		BoardState board = game.board;
		host.pressRegion(56);
		// Centre rolls in phase 1 (opening) and phase 4 (to roll) when it is the local player's
		// turn; each pass lets a second of looper time run, for at most 30 passes.
		for (int i = 0; i < 30 && !(board.getPhase() == 7 && board.getCurrentPlayer().type == 0); i++) {
			if ((board.getPhase() == 1 || board.getPhase() == 4) && board.getCurrentPlayer().type == 0) host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.run(1000);
		}
		assertEquals(7, board.getPhase());

		// centre picks up the checker under the cursor, which blinks until Back puts it back
		int point = game.renderer.getSelectedPoint();
		int count = board.getPoints().getPoint(point).count();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(8, board.getPhase());
		assertEquals(point, board.getPickedPoint());
		// The renderer's dragActive flag is sampled every 100 ms for a second; seeing it both off
		// and on shows that the picked-up checker blinks.
		boolean[] shown = new boolean[2];
		for (int i = 0; i < 10; i++) {
			host.run(100);
			shown[game.renderer.dragActive ? 1 : 0] = true;
		}
		assertTrue(shown[0] && shown[1]);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(7, board.getPhase());
		assertEquals(count, board.getPoints().getPoint(point).count());

		// each checker is picked up, its target chosen with RIGHT and dropped there, to the roll's end
		int drops = 0;
		// Four drops at most, as many as a double roll allows.
		while (board.getPhase() == 7 && board.getCurrentPlayer().type == 0 && drops < 4) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			int target = game.renderer.getSelectedPoint();
			IntStack stack = board.getPoints().getPoint(target);
			// If the target's top checker is the mover's own, that stack grows; otherwise a lone
			// opposing checker is hit, the stack is left holding only the dropped one, and own + 1
			// is 1.
			int own = stack.count() > 0 && stack.peek() == board.getTurn() ? stack.count() : 0;
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(host.runUntil(() -> !game.moveSelected, 5));
			assertEquals(own + 1, stack.count());
			assertEquals(0, stack.peek());
			drops++;
		}
		assertTrue(drops > 0);
		// Once the roll is fully played, the turn passes to the computer (type 1).
		assertTrue(host.runUntil(() -> board.getCurrentPlayer().type == 1, 5));
	}

	@Test
	public void theStartButtonIsReachedByKey() {
		GameHost host = new GameHost().start();
		// From the board's starting focus, UP then LEFT lands on region 56, whose centre press
		// starts the opening roll in phase 1.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(56, host.game.keyRegion);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(1, host.game.board.getPhase());
	}
}
