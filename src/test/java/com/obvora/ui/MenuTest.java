/*
 * Drives the menu dialog, its options, statistics and help pages, and the EULA, through GameHost.
 * It acts by taps, clicks by view id and key events, and checks both what the top window shows and
 * what the choices leave in GameView, its options and its board. Each test builds its own
 * GameHost: start() accepts the EULA first, while startFresh() leaves it showing for the tests
 * that handle it. Pages slide inside an AnimatedDialog, so most steps let 600 ms of looper time
 * pass before the next page is read. The helpers pick list entries, read texts and turn a position
 * into a string so that two games can be compared.
 */
package com.obvora.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.widget.CheckBoxRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The menu, its options, statistics and help pages, and the EULA, through the game as Launcher joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = {GpuStandIn.class, RealViewAnimator.class}, instrumentedPackages = "com.obvora")
public class MenuTest {
	// Set at the start of each test; the helpers below read it.
	private GameHost host;

	private AnimatedDialog openMenu() {
		// Region 50 opens the menu; the wait lets the dialog show before it is cast, and the cast
		// fails if another dialog is on top.
		host.pressRegion(50);
		host.run(600);
		return (AnimatedDialog) host.topDialog();
	}

	/** Opens a list of the options page by its row, picks the entry with that id and goes back. */
	private void choose(int row, int entry) {
		host.click(row);
		host.run(600);
		host.click(entry);
		// Picking an entry can raise a DismissDialog message; Back closes it so that the click on
		// 262 reaches the options page.
		if (host.topDialog() instanceof DismissDialog) host.key(KeyEvent.KEYCODE_BACK);
		host.click(262);
		host.run(600);
	}

	private String text(int id) {
		// Fails with a NullPointerException when the top window has no view with this id.
		return ((TextView) host.topWindow().getDecorView().findViewById(id)).getText().toString();
	}

	@Test
	public void theMenuSlidesBetweenItsPagesAndHelpGoesBackFirst() {
		host = new GameHost().start();
		AnimatedDialog menu = openMenu();
		assertTrue(menu.getCurrentView() instanceof OptionsView);
		host.click(407);
		host.run(600);
		assertTrue(menu.getCurrentView() instanceof StatisticsView);
		host.click(409);
		host.run(600);
		assertTrue(menu.getCurrentView() instanceof HelpDialog);
		WebView page = (WebView) menu.findViewById(62000);
		String help = host.activity.getString(R.string.help_link);
		// The help page opens on the address held in the help_link string.
		assertEquals(help, page.getOriginalUrl());
		// A link to the bundled EULA is let through and loads inside the same page.
		host.followHelpLink("file:///android_asset/eula.html");
		assertEquals("file:///android_asset/eula.html", page.getOriginalUrl());
		host.followHelpLink("http://www.vendor.example/");
		// An outside web link is not loaded in the page; it is handed on as a started activity
		// carrying the address.
		assertEquals("http://www.vendor.example/", shadowOf(host.activity).getNextStartedActivity().getDataString());
		// The first Back goes back in the page's history to the help address; only the second Back
		// closes the menu.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(help, page.getOriginalUrl());
		host.key(KeyEvent.KEYCODE_BACK);
		assertFalse(menu.isShowing());
		host.key(KeyEvent.KEYCODE_MENU);
		host.run(600);
		assertTrue(host.topDialog() instanceof AnimatedDialog);
		// The Menu key reopens the menu, and view 401 closes it.
		host.click(401);
		assertNull(host.topDialog());
	}

	@Test
	public void harderOpponentsWaitForExperience() {
		host = new GameHost().start();
		openMenu();
		host.click(60002);
		host.run(600);
		// With the profile's starting count, options 21 and 22 cannot be chosen.
		assertFalse(host.topWindow().findViewById(21).isEnabled());
		assertFalse(host.topWindow().findViewById(22).isEnabled());
		host.click(262);
		host.key(KeyEvent.KEYCODE_BACK);
		host.game.options.profile.count = 150;
		openMenu();
		host.click(60002);
		host.run(600);
		// A count of 150 is enough to enable 21 but not 22.
		assertTrue(host.topWindow().findViewById(21).isEnabled());
		assertFalse(host.topWindow().findViewById(22).isEnabled());
	}

	@Test
	public void aRunningGameAsksBeforeTheDifficultyChanges() {
		host = new GameHost().start();
		GameView game = host.game;
		game.options.profile.count = 150;
		openMenu();
		host.click(60002);
		host.run(600);
		// With no game running, choosing 21 changes the difficulty at once; no confirmation dialog
		// appears over the menu.
		host.click(21);
		assertTrue(host.topDialog() instanceof AnimatedDialog);
		host.click(262);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, game.options.difficulty);
		host.startMatch(6, 1);
		Object opponent = game.computerPlayer;
		openMenu();
		host.click(60002);
		host.run(600);
		host.click(20);
		// During a match the change to 20 asks first, with the msg_options_confirm text.
		assertTrue(host.topDialog() instanceof DismissDialog);
		assertEquals(host.activity.getString(R.string.msg_options_confirm), findText(host.topDialog().getWindow().getDecorView()));
		host.key(KeyEvent.KEYCODE_BACK);
		host.click(262);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, game.options.difficulty);
		// The difficulty becomes 0 once the options close, yet the computer player object that is
		// already playing stays the same.
		assertSame(opponent, game.computerPlayer);
	}

	/** Phase, turn, dice, scores and every point's checkers. */
	private static String position(BoardState board) {
		StringBuilder b = new StringBuilder();
		// Phase, turn, both dice and the score come first, then one field for each point from -1
		// to 26: empty when the point is empty, or the top checker's side and the count, such as
		// 0x5.
		b.append(board.getPhase()).append(' ').append(board.getTurn()).append(' ').append(board.getDice().getValue(0)).append(board.getDice().getValue(1))
				.append(' ').append(board.getPlayer(0).score).append(':').append(board.getPlayer(1).score);
		for (int p = -1; p <= 26; p++) {
			IntStack stack = board.getPoints().getPoint(p);
			b.append(' ').append(stack.count() == 0 ? "" : stack.peek() + "x" + stack.count());
		}
		return b.toString();
	}

	@Test
	public void eachModeKeepsItsRunningGame() {
		host = new GameHost().start();
		BoardState board = host.game.board;
		host.startMatch(6, 1);
		String computerGame = position(board);
		openMenu();
		host.click(60001);
		host.run(600);
		// Switching to two players during a computer match shows msg_options_saved, and once the
		// menu closes the board is new (phase 0) with side 1 played locally.
		host.click(11);
		assertTrue(host.topDialog() instanceof DismissDialog);
		assertEquals(host.activity.getString(R.string.msg_options_saved), findText(host.topDialog().getWindow().getDecorView()));
		host.key(KeyEvent.KEYCODE_BACK);
		host.click(262);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, board.getPhase());
		assertEquals(0, board.getPlayer(1).type);
		host.pressRegion(56);
		host.run(500);
		host.tapDice();
		host.run(1500);
		String twoPlayerGame = position(board);
		openMenu();
		choose(60001, 10);
		host.key(KeyEvent.KEYCODE_BACK);
		// Choosing 10 brings back the computer game exactly as it was left, with side 1 the
		// computer again.
		assertEquals(computerGame, position(board));
		assertEquals(1, board.getPlayer(1).type);
		// the options and the game of the chosen mode are stored when the options close
		host.restart();
		board = host.game.board;
		assertEquals(0, host.game.options.opponentType);
		assertEquals(computerGame, position(board));
		openMenu();
		choose(60001, 11);
		// The two-player game stored when the mode changed comes back unchanged as well.
		assertEquals(twoPlayerGame, position(board));
		assertEquals(0, board.getPlayer(1).type);
	}

	@Test
	public void theModeButtonShowsTheGameListAndStartPlaysTheModeChosenThere() {
		host = new GameHost().start();
		// Region 57 opens the options page on the mode list without touching the board, which
		// stays in phase 0.
		host.pressRegion(57);
		host.run(600);
		assertTrue(((AnimatedDialog) host.topDialog()).getCurrentView() instanceof OptionsView);
		assertTrue(host.topWindow().findViewById(11).isShown());
		assertEquals(0, host.game.board.getPhase());
		host.click(11);
		host.key(KeyEvent.KEYCODE_BACK);
		// Choosing 11 sets opponentType to 1, two players, and the next start at region 56 plays
		// with side 1 local.
		assertEquals(1, host.game.options.opponentType);
		host.pressRegion(56);
		assertNotEquals(0, host.game.board.getPhase());
		assertEquals(0, host.game.board.getPlayer(1).type);
	}

	@Test
	public void twoPlayersPlayAMatchToItsEndByTouch() {
		host = new GameHost().start();
		BoardState board = host.game.board;
		openMenu();
		choose(60001, 11);
		// two taps on the match length slider's minus button: a one point match
		android.view.View minus = ((com.obvora.widget.SliderRow) host.topWindow().findViewById(60005).getParent()).getLeftButton();
		int[] at = new int[2];
		minus.getLocationOnScreen(at);
		host.tap(at[0] + minus.getWidth() / 2, at[1] + minus.getHeight() / 2);
		host.tap(at[0] + minus.getWidth() / 2, at[1] + minus.getHeight() / 2);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, host.game.options.matchLength);
		host.pressRegion(56);
		boolean[] moved = new boolean[2];
		// Each pass handles one step: rolls in phases 1 and 4, plays in 7, and otherwise taps the
		// middle of the 800 by 480 screen (400, 240) to close a dialog such as a game's end. Phase
		// 11 ends the loop once the match is over.
		for (int turns = 0; turns < 400 && board.getPhase() != 11; turns++) {
			int phase = board.getPhase();
			// Both sides are local, so the current player is always type 0.
			assertEquals(0, board.getCurrentPlayer().type);
			if (phase == 1 || phase == 4) {
				host.tapDice();
				host.run(1500);
			} else if (phase == 7) {
				moved[board.getTurn()] = true;
				host.playLocalTurn();
			} else if (host.topDialog() != null) {
				host.tap(400, 240);
			}
			host.run(300);
		}
		assertEquals(11, board.getPhase());
		assertEquals(1, board.getGoal());
		assertTrue(board.getCurrentPlayer().score >= 1);
		// The match must have had moves from both sides, not just one.
		assertTrue(moved[0] && moved[1]);
	}

	@Test
	public void theMinimumSteppedPastTheMaximumRaisesTheRangeAndTheMatchLength() {
		host = new GameHost().start();
		openMenu();
		assertTrue(host.topWindow().findViewById(60007).isShown());
		// The right button of the slider row that holds view 60007 raises the minimum.
		android.view.View plus = ((com.obvora.widget.SliderRow) host.topWindow().findViewById(60007).getParent()).getRightButton();
		for (int i = 0; i < 5; i++) plus.performClick();
		host.key(KeyEvent.KEYCODE_BACK);
		// Five steps take the minimum to 8; the maximum and the match length are pushed up with
		// it, so neither can fall below the minimum.
		assertEquals(8, host.game.options.minMatchPoints);
		assertEquals(8, host.game.options.maxMatchPoints);
		assertTrue(host.game.options.matchLength >= 8);
	}

	@Test
	public void aCheckedOptionShowsTheSelectedIcon() {
		host = new GameHost().start();
		openMenu();
		android.widget.CheckBox box = (android.widget.CheckBox) host.topWindow().findViewById(60011);
		// The second child of the box's row holds the icons, and its last child is the one
		// compared.
		android.view.ViewGroup container = (android.view.ViewGroup) ((android.view.ViewGroup) box.getParent()).getChildAt(1);
		android.widget.ImageView icon = (android.widget.ImageView) container.getChildAt(container.getChildCount() - 1);
		// The icons made with these arguments are compared with the shown icon pixel by pixel,
		// through sameAs.
		android.graphics.Bitmap selected = CheckBoxRowView.createIcon(host.game.app, 2, 2), normal = CheckBoxRowView.createIcon(host.game.app, 3, 2);
		for (boolean checked : new boolean[] {true, false}) {
			if (box.isChecked() != checked) box.performClick();
			// getCurrent gives the drawable shown for the view's present state.
			android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
			assertTrue(shown.sameAs(checked ? selected : normal));
		}
	}

	@Test
	public void menuButtonsTellTheirFocusListeners() {
		host = new GameHost().start();
		openMenu();
		java.util.List<Boolean> heard = new java.util.ArrayList<>();
		android.view.View options = host.topWindow().findViewById(406);
		options.setOnFocusChangeListener((v, hasFocus) -> heard.add(hasFocus));
		assertTrue(options.requestFocus());
		assertTrue(host.topWindow().findViewById(407).requestFocus());
		// The listener hears true when 406 takes focus and false when 407 takes it away, and
		// nothing more.
		assertEquals(java.util.List.of(true, false), heard);
	}

	/** As the view root does before the input method sees a key: down and up through pre-IME dispatch. */
	private void preIme(int keyCode) {
		android.view.View root = host.topWindow().getDecorView();
		root.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		host.run(50);
	}

	@Test
	public void theBarsLeaveOtherKeysToTheInputMethodAndNormalDispatch() {
		host = new GameHost().startFresh();
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// A centre key in pre-IME dispatch leaves the EULA open; only normal dispatch, on the next
		// line, acts on it and brings up the BackKeyDialog.
		preIme(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.topDialog() instanceof EulaDialog);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.topDialog() instanceof BackKeyDialog);
		host.click(60);
		openMenu();
		host.click(60001);
		host.run(600);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// DOWN on the mode page puts focus on the two-player choice.
		android.widget.Checkable twoPlayers = (android.widget.Checkable) host.topWindow().getDecorView().findFocus();
		preIme(KeyEvent.KEYCODE_DPAD_CENTER);
		// Again pre-IME dispatch changes nothing, while the normal centre key checks the choice.
		assertFalse(twoPlayers.isChecked());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(twoPlayers.isChecked());
	}

	@Test
	public void statisticsShowTheProfileAndTheCountsAndResetAfterAsking() {
		host = new GameHost().start();
		Statistics statistics = host.game.statistics;
		host.game.options.profile.count = 42;
		// clearUpdated between records keeps each record separate; the result is two wins and one
		// loss.
		statistics.recordWin();
		statistics.clearUpdated();
		statistics.recordWin();
		statistics.clearUpdated();
		statistics.recordLoss();
		openMenu();
		host.click(407);
		host.run(600);
		// 67% is 2 wins of 3 games, rounded.
		assertEquals("1500 42 2 1 67% 2 1 1 " + host.activity.getString(R.string.text_losses_L),
				text(350) + " " + text(351) + " " + text(352) + " " + text(353) + " " + text(354) + " " + text(355) + " " + text(356) + " " + text(357));
		host.click(403);
		assertTrue(host.topDialog() instanceof StatisticsDialog);
		// View 301 closes the reset question and keeps the counts.
		host.click(301);
		assertEquals(2, statistics.getCounts()[0]);
		host.click(403);
		host.click(310);
		// View 310 confirms the reset: all five counts return to zero, and the page shows 0 at
		// once.
		assertArrayEquals(new int[5], statistics.getCounts());
		assertEquals("0", text(352));
	}

	private static WebView findWebView(android.view.View v) {
		// Depth-first; the first WebView found is returned.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	@Test
	public void theEulaShowsAtTheFirstStartAndItsAcceptanceIsRemembered() {
		host = new GameHost().startFresh();
		assertTrue(host.topDialog() instanceof EulaDialog);
		assertEquals("file:///android_asset/eula.html", findWebView(host.topWindow().getDecorView()).getOriginalUrl());
		host.click(62502);
		// View 62502 on the EULA opens a BackKeyDialog, where 60 accepts.
		assertTrue(host.topDialog() instanceof BackKeyDialog);
		host.click(60);
		assertNull(host.topDialog());
		host.restart();
		// After the restart no EULA shows, because the acceptance is stored with the app's files.
		assertNull(host.topDialog());
	}

	@Test
	public void decliningTheEulaEndsTheApp() {
		host = new GameHost().startFresh();
		host.click(62502);
		// Choosing 62 in the same follow-up dialog declines instead and finishes the activity.
		host.click(62);
		assertNull(host.topDialog());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void backOnTheEulaDeclinesIt() {
		host = new GameHost().startFresh();
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(host.topDialog());
		assertTrue(host.activity.isFinishing());
		// The acceptance flag is never stored, so it reads as its default, false.
		assertFalse(host.activity.getPreferences(Context.MODE_PRIVATE).getBoolean(GameView.EULA_ACCEPTED, false));
	}

	private static String findText(android.view.View v) {
		// Depth-first: the first TextView found gives the text, which in these dialogs is their
		// message.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				String t = findText(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		return null;
	}
}
