package com.obvora.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvora.backgammon.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the start runner and the tests: Android starts Launcher, and the GL
 * surface that Robolectric lacks is stood in for by calling the game's own GLSurfaceView.Renderer
 * (the GameView) with the view's size, and by drawing a frame every 16 ms of looper time.
 */
public class GameHost {
	public ActivityController<Launcher> controller;
	public Launcher activity;
	public GameView game;
	private boolean surfaceReady;

	/** Starts as a user does at the first start: the EULA that shows is accepted through its own dialogs. */
	public GameHost start() {
		startFresh();
		if (topDialog() != null && click(62502)) click(60);
		return this;
	}

	/** Starts Launcher as Android does and runs until the board has replaced the splash. */
	public GameHost startFresh() {
		// The update check stays on this machine: port 0 answers nothing unless a test or the start
		// runner points update.url at the stand-in update server (stubs/UpdateServer.java).
		if (System.getProperty("update.url") == null) System.setProperty("update.url", "http://127.0.0.1:0/checkupdate/");
		controller = Robolectric.buildActivity(Launcher.class).setup();
		activity = controller.get();
		for (int i = 0; i < 100 && game == null; i++) {
			idle(50);
			game = findGame(activity.getWindow().getDecorView());
		}
		run(500);
		return this;
	}

	/**
	 * Pauses, stops and destroys the activity as Android does, then starts a new Launcher with
	 * the app's files kept, as after the process was ended.
	 */
	public GameHost restart() {
		stop();
		return startFresh();
	}

	public void stop() {
		controller.pause().stop().destroy();
		game = null;
		surfaceReady = false;
	}

	private static GameView findGame(View v) {
		if (v instanceof GameView) return (GameView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				GameView found = findGame(g.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets looper time pass in 16 ms frames, drawing each one once the surface exists. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			idle(16);
			if (game == null) continue;
			if (!surfaceReady && game.getWidth() > 0) {
				game.onSurfaceCreated(null, null);
				game.onSurfaceChanged(null, game.getWidth(), game.getHeight());
				surfaceReady = true;
			}
			if (surfaceReady) game.onDrawFrame(null);
			// The computer searches on the adapter's Timer in real time.
			if (t % 160 == 0) sleepReal(1);
		}
	}

	/** Runs until the condition holds, at most the given seconds of looper time. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, int seconds) {
		for (int i = 0; i < seconds * 10; i++) {
			if (condition.getAsBoolean()) return true;
			run(100);
			sleepReal(2);
		}
		return condition.getAsBoolean();
	}

	private static void sleepReal(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	/** The dialog on top, or null when the activity's window is on top. */
	public Dialog topDialog() {
		// the last shown that still shows: closing a pop-up over the menu uncovers the menu
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	public Window topWindow() {
		Dialog d = topDialog();
		return d != null ? d.getWindow() : activity.getWindow();
	}

	public void tap(int x, int y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, x, y);
		run(50);
		touch(MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x, y);
		run(50);
	}

	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, down, x1, y1);
		run(200);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, down, SystemClock.uptimeMillis(), x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			run(32);
		}
		touch(MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x2, y2);
		run(50);
	}

	private void touch(int action, long down, long time, int x, int y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		Dialog d = topDialog();
		if (d != null) d.dispatchTouchEvent(e);
		else activity.dispatchTouchEvent(e);
		e.recycle();
	}

	public void key(int keyCode) {
		Dialog d = topDialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
		View root = topWindow().getDecorView();
		boolean handled = d != null ? d.dispatchKeyEvent(down) : activity.dispatchKeyEvent(down);
		// As ViewRootImpl does with an arrow key that the window left unhandled: focus moves to
		// the next view that way, or to the window's first one when none has focus.
		int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
				: keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
		if (!handled && direction != 0) {
			View focused = root.findFocus();
			View next = focused != null ? focused.focusSearch(direction) : null;
			if (next != null) next.requestFocus(direction);
			else if (focused == null) root.restoreDefaultFocus();
		}
		if (d != null) d.dispatchKeyEvent(up);
		else activity.dispatchKeyEvent(up);
		run(50);
	}

	/** Clicks the view with this id in the top window; false when there is none. */
	public boolean click(int id) {
		View v = topWindow().getDecorView().findViewById(id);
		if (v == null) return false;
		v.performClick();
		run(50);
		return true;
	}

	/** Screen position of a board point, found with BoardRenderer's own hit test; null if none. */
	public int[] pointPosition(int point) {
		return centre((x, y) -> game.renderer.hitTestPoint(x, y) == point);
	}

	/** Screen position of a board button region (50 to 59) as hit-tested now; null if none. */
	public int[] regionPosition(int region) {
		return centre((x, y) -> game.renderer.hitTestRegion(x, y) == region);
	}

	/** The centre of the screen pixels, on a 4-pixel grid, that a hit test takes; null if none. */
	private int[] centre(java.util.function.BiPredicate<Integer, Integer> hit) {
		long sx = 0, sy = 0, n = 0;
		for (int y = 0; y < game.getHeight(); y += 4)
			for (int x = 0; x < game.getWidth(); x += 4)
				if (hit.test(x, y)) { sx += x; sy += y; n++; }
		return n == 0 ? null : new int[] {(int) (sx / n), (int) (sy / n)};
	}

	/** A drag of the top checker from one point to another, as a user does it. */
	public void move(int from, int to) {
		int[] a = pointPosition(from);
		int[] b = pointPosition(to);
		drag(a[0], a[1], b[0], b[1]);
	}

	/** A tap on the dice area, which rolls when the player is to roll. */
	public void tapDice() {
		int[] p = dicePosition();
		tap(p[0], p[1]);
	}

	public int[] dicePosition() {
		return centre((x, y) -> game.renderer.hitTestDice(x, y, null, 0));
	}

	/** The next roll gives these dice, as the server's dice do in online play. */
	public void nextDice(int die1, int die2) {
		game.pendingDice[0] = die1;
		game.pendingDice[1] = die2;
	}

	/**
	 * Starts a match and plays the opening roll: the player throws opening, the computer
	 * computerOpening, then runs until the board waits for the player.
	 */
	public void startMatch(int opening, int computerOpening) {
		pressRegion(56);
		run(500);
		nextDice(opening, opening);
		tapDice();
		nextDice(computerOpening, computerOpening);
		runUntil(() -> game.board.getCurrentPlayer().type == 0 && (game.board.getPhase() == 7 || game.board.getPhase() == 4), 30);
	}

	public void pressRegion(int region) {
		int[] p = regionPosition(region);
		tap(p[0], p[1]);
	}

	/**
	 * Plays the local player's roll by touch: each time, the first legal single step of the point
	 * the renderer's cursor suggests, dragged from that point to its target.
	 */
	public void playLocalTurn() {
		BoardState board = game.board;
		Move m = new Move(0, 0, 0, false);
		MoveList moves = new MoveList(4);
		for (int i = 0; i < 8 && board.getPhase() == 7 && board.getCurrentPlayer().type == 0; i++) {
			int from = game.findBestPoint();
			board.generateMoves(from, moves);
			for (int k = 0; k < moves.size(); k++) {
				moves.getMove(k, m);
				if (m.order < 0) break;
			}
			move(from, m.to);
			runUntil(() -> !game.moveSelected && !game.renderer.isAnimating(), 5);
		}
	}

	// Online play

	/**
	 * Starts the stand-in game server (stubs/GameServer.java) on a free port with these settings
	 * and points the game at it (backgammon.server); its log follows on this output.
	 */
	public static Process startGameServer(String... settings) throws IOException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "stubs/GameServer.java", "0"));
		command.addAll(List.of(settings));
		Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = log.readLine();
		if (line == null || !line.contains("tcp:")) throw new IOException("the game server did not start: " + line);
		System.setProperty("backgammon.server", line.substring(line.indexOf("tcp:")));
		Thread echo = new Thread(() -> {
			try {
				for (String l; (l = log.readLine()) != null; ) System.out.println("server: " + l);
			} catch (IOException e) {}
		});
		echo.setDaemon(true);
		echo.start();
		return server;
	}

	/** Chooses the mode as the options screen does: 0 the computer, 1 two players, 2 online. */
	public void setMode(int mode) {
		game.saveSavedState();
		game.options.opponentType = mode;
		game.board.reset();
		game.renderer.stopAnimations();
		game.options.applyToBoard(game);
		game.loadGame(0);
		run(300);
	}

	/** Opens a link as a browser hands it to the app: a VIEW intent to the running Launcher. */
	public void openLink(String url) {
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		run(300);
	}

	/**
	 * A tap on a link in the help page on top: its WebViewClient decides first, and a link that
	 * it lets through loads in the page and its history, as a WebView does. False when no help
	 * page is shown.
	 */
	public boolean followHelpLink(String url) {
		View v = topWindow().getDecorView().findViewById(62000);
		if (!(v instanceof WebView)) return false;
		WebView page = (WebView) v;
		ShadowWebView engine = shadowOf(page);
		if (page.copyBackForwardList().getSize() == 0) engine.pushEntryToHistory(engine.getLastLoadedUrl());
		if (!engine.getWebViewClient().shouldOverrideUrlLoading(page, url)) {
			page.loadUrl(url);
			engine.pushEntryToHistory(url);
		}
		run(50);
		return true;
	}
}
