package com.obvora.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Online play against the stand-in game server (stubs/GameServer.java), as the game joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class OnlineTest {
	private Process server;
	private GameHost host;

	@After
	public void stopServer() {
		// closed first, so the connection's threads report nothing into the next test
		if (host != null && host.game.connection != null) host.game.connection.close();
		if (server != null) server.destroy();
		System.clearProperty("backgammon.server");
	}

	/** Online mode chosen and the start button pressed; true once a match is paired. */
	private static boolean startOnline(GameHost host) {
		host.setMode(2);
		host.pressRegion(56);
		return await(host, () -> host.game.board.getPhase() == 1);
	}

	/** Runs the game until the condition holds, for at most 20 s of real time, as the server answers in real time. */
	private static boolean await(GameHost host, java.util.function.BooleanSupplier condition) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean() && System.nanoTime() < end) {
			host.run(100);
			try { Thread.sleep(5); } catch (InterruptedException e) {}
		}
		return condition.getAsBoolean();
	}

	/** The local player's part for one step: roll, play the roll, or answer a pop-up. */
	private static void step(GameHost host) {
		BoardState board = host.game.board;
		boolean local = board.getCurrentPlayer().type == 0;
		if ((board.getPhase() == 1 || board.getPhase() == 4) && local && host.game.connection.getRollState() == 5) host.tapDice();
		else if (board.getPhase() == 7 && local) host.playLocalTurn();
		else if (host.topDialog() != null && !host.click(60)) host.tap(400, 240);
		host.run(300);
	}

	@Test
	public void aMatchWithTheStandInPlayerIsPlayedAndRated() throws Exception {
		server = GameHost.startGameServer("--bot", "0");
		host = new GameHost().start();
		GameView game = host.game;
		BoardState board = game.board;
		assertTrue(startOnline(host));
		assertEquals(2, board.getPlayer(1).type);
		// the server's dice drive both boards; the stand-in's moves are replayed here
		for (int i = 0; i < 300 && !(board.getPipCount(1) != 167 && board.getPhase() == 4 && board.getCurrentPlayer().type == 0); i++)
			step(host);
		assertEquals(4, board.getPhase());
		// a double goes to the stand-in, whose take or drop comes back
		int cube = board.getCube().getMultiplier();
		// a touch while the replayed moves still animate would wait for their end
		assertTrue(await(host, () -> !game.renderer.isAnimating()));
		host.pressRegion(53);
		assertTrue(await(host, () -> board.getPhase() != 5));
		assertTrue(board.getCube().getMultiplier() == 2 * cube && board.getCube().getValue() == 1 || board.getPlayer(0).score == cube);
		for (int i = 0; i < 100 && !((board.getPhase() == 4 || board.getPhase() == 7) && board.getCurrentPlayer().type == 0); i++)
			step(host);
		// resigning the match: the stand-in accepts, and the match is rated by the server
		host.pressRegion(54);
		host.run(500);
		assertTrue(host.click(506));
		assertTrue(await(host, () -> board.getPhase() == 11));
		assertEquals(board.getGoal(), board.getPlayer(1).score);
		assertTrue(await(host, () -> !game.matchHistory.hasPending()));
		assertEquals(board.getGoal(), game.options.profile.count);
		assertTrue(game.options.profile.value < 1500);
	}

	@Test
	public void aFriendWhoOpensTheInviteLinkJoinsTheInvitersMatch() throws Exception {
		server = GameHost.startGameServer();
		GameHost inviter = host = new GameHost().start();
		inviter.setMode(2);
		inviter.pressRegion(56);
		assertTrue(await(inviter, () -> inviter.topDialog() instanceof InviteDialog));
		String text = textOf(inviter.topDialog().getWindow().getDecorView());
		String link = text.substring(text.indexOf("http"));
		assertTrue(inviter.click(0x1C));
		Intent chooser = shadowOf(inviter.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		GameHost friend = new GameHost().start();
		friend.openLink(link);
		assertTrue(await(friend, () -> friend.game.board.getPhase() == 1));
		assertEquals(2, friend.game.board.getPlayer(1).type);
		assertTrue(await(inviter, () -> inviter.game.board.getPhase() == 1));
		assertFalse(inviter.topDialog() instanceof InviteDialog);
		friend.game.connection.close();
	}

	private static String textOf(View v) {
		if (v instanceof TextView && !(v instanceof android.widget.Button)) return ((TextView) v).getText().toString();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String text = textOf(((ViewGroup) v).getChildAt(i));
				if (text != null) return text;
			}
		return null;
	}

	@Test
	public void aLostConnectionEndsTheGameWithAMessage() throws Exception {
		server = GameHost.startGameServer("--bot", "0");
		host = new GameHost().start();
		assertTrue(startOnline(host));
		server.destroy();
		assertTrue(await(host, () -> host.topDialog() instanceof ButtonDialog));
		assertEquals(0, host.game.board.getPhase());
		assertNull(host.game.connection);
	}

	/** Codes 30 to 33 wait while an action is pending; other codes, and a message run again once queued, dispatch at once. */
	@Test
	public void heldMessagesWaitBehindThePendingAction() throws Exception {
		host = new GameHost().start();
		GameView game = host.game;
		game.connection = new SocketClient(game);
		Runnable pending = () -> {};
		game.pendingActions.add(pending);
		PacketBuilder none = new PacketBuilder(0);
		none.writeInt(0);
		DeferredMessage moves = new DeferredMessage(game, 32, body(none));
		moves.run();
		assertSame(moves, game.pendingActions.getLast());
		assertEquals(2, game.pendingActions.size());
		PacketBuilder waiting = new PacketBuilder(0);
		waiting.writeString("7");
		new DeferredMessage(game, GameView.MSG_WAITING, body(waiting)).run();
		assertTrue(host.topDialog() instanceof InviteDialog);
		game.pendingActions.remove(moves);
		moves.run();
		assertTrue(game.pendingActions.getFirst() instanceof MoveAnimator);
	}

	private static byte[] body(PacketBuilder packet) {
		byte[] bytes = packet.toBytes();
		return java.util.Arrays.copyOfRange(bytes, 2, bytes.length);
	}

	/** A held action waits for the board's phase; past the timeout the online game ends with a message. */
	@Test
	public void aSyncTimeoutEndsTheOnlineGame() {
		host = new GameHost().start();
		GameView game = host.game;
		game.connection = new SocketClient(game);
		game.board.startGame();
		int[] runs = {0};
		// the game's clock: System.currentTimeMillis in com.obvora follows the looper's
		long now = android.os.SystemClock.uptimeMillis();
		game.post(new SyncWaiter(game, 1, 1000, now, () -> runs[0]++));
		game.post(new SyncWaiter(game, 7, 1000, now, () -> runs[0]++));
		host.run(800);
		assertEquals(1, runs[0]);
		assertEquals(1, game.board.getPhase());
		assertNull(host.topDialog());
		host.run(500);
		assertEquals(1, runs[0]);
		assertTrue(host.topDialog() instanceof ButtonDialog);
		assertEquals(0, game.board.getPhase());
	}
}
