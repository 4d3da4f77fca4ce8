package com.obvora.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvora.widget.SliderRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the game as Android would and plays a script of user input against it, printing what
 * the screen shows after each step. Run it with the README's start command:
 * mvn -B test -Dtest=StartRunner -Dscript=FILE
 * Commands: tap X Y, drag X1 Y1 X2 Y2, back, click ID, key NAME, wait SECONDS, show, restart, and, as
 * shortcuts that find the places with the renderer's own hit tests: move FROM TO, roll, play (the
 * player's roll, step by step by touch), press REGION; repeat N STEP; STEP; ... repeats steps.
 * Online play: mode N (as the options choose it; 2 starts the stand-in game server), link URL
 * (opens a link as a browser hands it to the app), kill-server. Help: helplink URL (a tap on a link
 * in the help page). Each run is a first start: the EULA shows, and a script accepts it with
 * click 62502 (accept) and click 60 (confirm).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {GpuStandIn.class, RealViewAnimator.class}, instrumentedPackages = "com.obvora")
public class StartRunner {
	private GameHost host;

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script");
		// the update check asks the stand-in update server at its default port unless -Dupdate.url says otherwise
		if (System.getProperty("update.url") == null) System.setProperty("update.url", "http://127.0.0.1:8090/checkupdate/");
		List<String> lines = script == null ? List.of("show") : Files.readAllLines(Paths.get(script));
		host = new GameHost().startFresh();
		System.out.println("== started");
		printPlaces();
		show();
		for (String line : lines) {
			// as on Android, no input reaches an activity that is finishing: the script ends there
			if (host.activity.isFinishing()) break;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("== " + line);
			String[] w = line.split("\\s+", 3);
			if (w[0].equals("repeat")) {
				// repeat N A; B; ...: the steps again and again, until the board is back in phase 0
				for (int n = 0; n < i(w[1]); n++) {
					for (String step : w[2].split(";")) step(step.trim());
					pass(300);
					System.out.println("== repeat " + (n + 1));
					show();
					if (host.game.board.getPhase() == 0) break;
				}
				continue;
			}
			step(line);
			pass(300);
			show();
		}
		if (server != null) server.destroy();
	}

	private void step(String line) {
		String[] w = line.split("\\s+");
		switch (w[0]) {
		case "tap": host.tap(i(w[1]), i(w[2])); break;
		case "drag": host.drag(i(w[1]), i(w[2]), i(w[3]), i(w[4])); break;
		case "back": host.key(KeyEvent.KEYCODE_BACK); break;
		case "key": host.key(KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
		case "click": if (!host.click(i(w[1]))) System.out.println("no view with id " + w[1]); break;
		case "wait": pass((long) (Double.parseDouble(w[1]) * 1000)); break;
		case "move": host.move(i(w[1]), i(w[2])); break;
		case "roll": if (host.dicePosition() != null) host.tapDice(); break;
		case "play": host.playLocalTurn(); break;
		case "press": if (host.regionPosition(i(w[1])) != null) host.pressRegion(i(w[1])); break;
		case "restart": host.restart(); System.out.println("== restarted"); break;
		case "mode": if (i(w[1]) == 2) startServer(); host.setMode(i(w[1])); break;
		case "link": startServer(); host.openLink(w[1]); break;
		case "helplink": if (!host.followHelpLink(w[1])) System.out.println("no help page shown"); break;
		case "kill-server": if (server != null) server.destroy(); break;
		case "show": break;
		default: System.out.println("unknown command: " + w[0]);
		}
	}

	// the stand-in game server (stubs/GameServer.java) that online play started
	private Process server;

	/**
	 * Online play starts the stand-in game server, unless -Dbackgammon.server names a server: a
	 * stand-in player sits down opposite who waits 3 s, and one waits as the inviter of "friend".
	 */
	private void startServer() {
		try {
			if (server == null && System.getProperty("backgammon.server") == null)
				server = GameHost.startGameServer("--bot", "3", "--bot-invite", "friend");
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Lets the time pass; online, as on a device, no faster than the server's real time. */
	private void pass(long ms) {
		if (server == null && System.getProperty("backgammon.server") == null) {
			host.run(ms);
			return;
		}
		long start = System.nanoTime();
		for (long t = 0; t < ms; t += 16) {
			host.run(16);
			long ahead = t + 16 - (System.nanoTime() - start) / 1000000;
			if (ahead > 0) try { Thread.sleep(ahead); } catch (InterruptedException e) {}
		}
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	/** Where each point and button lies on the screen, found with BoardRenderer's hit tests. */
	private void printPlaces() {
		StringBuilder b = new StringBuilder("points (x,y):");
		for (int p = -1; p <= 26; p++) {
			int[] at = host.pointPosition(p);
			if (at != null) b.append(' ').append(p).append('=').append(at[0]).append(',').append(at[1]);
		}
		System.out.println(b);
		int[] dice = host.dicePosition();
		if (dice != null) System.out.println("dice (tap to roll): " + dice[0] + "," + dice[1]);
	}

	private static final String[] BUTTONS = {"undo", "end-turn", "double", "resign", "menu", "start", "start-mode", "resign-pending"};
	private static final int[] REGIONS = {52, 51, 53, 54, 50, 56, 57, -1};

	private void show() {
		GameView g = host.game;
		BoardState board = g.board;
		StringBuilder b = new StringBuilder();
		PlayerRecord p0 = board.getPlayer(0), p1 = board.getPlayer(1);
		b.append("board: phase ").append(board.getPhase()).append(", turn ").append(board.getTurn())
				.append(" (").append(board.getCurrentPlayer().name).append(typeName(board.getCurrentPlayer().type)).append(")");
		Dice dice = board.getDice();
		b.append(", dice ").append(dice.getValue(0)).append('-').append(dice.getValue(1))
				.append(" (uses left ").append(dice.getRemaining(0)).append('/').append(dice.getRemaining(1)).append(')');
		DoublingCube cube = board.getCube();
		b.append(", cube ").append(cube.getMultiplier()).append(cube.getValue() < 0 ? " centred" : " owned by " + board.getPlayer(cube.getValue()).name);
		b.append("\nscore: ").append(p0.name).append(typeName(p0.type)).append(' ').append(p0.score).append(", ")
				.append(p1.name).append(typeName(p1.type)).append(' ').append(p1.score).append(", match to ").append(board.getGoal());
		b.append("\ncheckers (point:owner count):");
		for (int p = 1; p <= 24; p++) {
			IntStack s = board.getPoints().getPoint(p);
			if (s.count() > 0) b.append(' ').append(p).append(':').append(board.getPlayer(s.peek()).name.charAt(0)).append(s.count());
		}
		b.append("\nbar ").append(p0.name).append(' ').append(board.getPoints().getPoint(-1).count()).append(", ")
				.append(p1.name).append(' ').append(board.getPoints().getPoint(26).count())
				.append("; off ").append(p0.name).append(' ').append(board.getPoints().getPoint(25).count()).append(", ")
				.append(p1.name).append(' ').append(board.getPoints().getPoint(0).count());
		if (board.getPhase() == 8) b.append("; holding a checker from point ").append(board.getPickedPoint());
		// the key cursor: the point it is on, or the held checker's chosen target
		if (board.getCurrentPlayer().type == 0 && (board.getPhase() == 7 || board.getPhase() == 8) && g.keyRegion == -1)
			b.append(board.getPhase() == 7 ? "; cursor on point " : ", target point ").append(g.renderer.getSelectedPoint());
		b.append("\nbuttons:");
		for (int i = 0; i < BUTTONS.length; i++) {
			if (!g.renderer.buttonVisible[i] && i != 4) continue;
			b.append(' ').append(BUTTONS[i]);
			int[] at = REGIONS[i] < 0 ? null : host.regionPosition(REGIONS[i]);
			if (at != null) b.append(" at ").append(at[0]).append(',').append(at[1]);
			if (REGIONS[i] != -1 && REGIONS[i] == g.keyRegion) b.append(" (chosen by key)");
			b.append(';');
		}
		System.out.println(b);
		Dialog d = host.topDialog();
		if (d != null) {
			System.out.println("dialog " + d.getClass().getSimpleName() + ":");
			printViews(d.getWindow().getDecorView(), "  ");
		}
		// what the game asked Android to open (a link, a share), and whether it is closing
		Intent started = Shadows.shadowOf(host.activity).getNextStartedActivity();
		if (started != null) System.out.println("opened: " + started.getAction() + " " + started.getDataString()
				+ (started.hasExtra(Intent.EXTRA_INTENT) ? " sharing \"" + ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
		if (host.activity.isFinishing()) System.out.println("the activity is finishing");
	}

	/** Where a view with an id lies on the screen (its centre), to tap or drag it. */
	private static String at(View v) {
		if (v.getId() <= 0 || v.getWidth() == 0) return "";
		return centre(v);
	}

	private static String centre(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return " at " + (xy[0] + v.getWidth() / 2) + "," + (xy[1] + v.getHeight() / 2);
	}

	private static String typeName(int type) {
		return type == 0 ? " (you)" : type == 1 ? " (computer)" : " (online)";
	}

	private static void printViews(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v.getId() > 0 && v.getId() < 0x01000000)
			System.out.println(indent + v.getClass().getSimpleName() + (v.getId() > 0 ? " id " + v.getId() : "")
					+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
					+ (v instanceof WebView ? " showing " + ((WebView) v).getOriginalUrl() : "")
					+ (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " checked" : " not checked") : "")
					+ (v.isEnabled() ? "" : " (disabled)") + at(v));
		if (v instanceof SliderRow && ((SliderRow) v).getLeftButton().getParent() != null)
			System.out.println(indent + "  step buttons: left" + centre(((SliderRow) v).getLeftButton()) + ", right" + centre(((SliderRow) v).getRightButton()));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printViews(((ViewGroup) v).getChildAt(i), indent);
	}
}
