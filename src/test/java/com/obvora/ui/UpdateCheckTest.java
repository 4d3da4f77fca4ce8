/*
 * Runs the game's update check under Robolectric against a local update server started as a
 * separate Java process, then checks what the check stores in the "Launcher" preferences and which
 * dialog it shows. Each test calls startServer before starting the GameHost, because startServer
 * is what sets the update.url property. stopServer runs after every test to kill the process and
 * clear that property. Dialogs are found through ShadowDialog, and their text is found by walking
 * their view tree.
 */
package com.obvora.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The update check as the game starts it (RefreshRunner), against stubs/UpdateServer.java. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GpuStandIn.class, instrumentedPackages = "com.obvora")
public class UpdateCheckTest {
	private Process server;
	private BufferedReader serverLog;

	/** Starts the stand-in on a free port with these settings and points the game at it. */
	private void startServer(String... settings) throws IOException {
		// The stub runs as a single-file source program on the same JVM; its port argument "0"
		// makes it take a free port, and the settings follow in order: newest code, newest name,
		// mandatory flag, URL.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java", "0"));
		command.addAll(List.of(settings));
		// Merging stderr into stdout lets serverLog read everything the server prints, including
		// the request lines later tests assert on.
		server = new ProcessBuilder(command).redirectErrorStream(true).start();
		serverLog = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// This blocks until the server prints its address line, which it does only after it has
		// started listening; the text before "http" is cut off.
		String line = serverLog.readLine();
		System.setProperty("update.url", line.substring(line.indexOf("http")));
	}

	@After
	public void stopServer() {
		if (server != null) server.destroy();
		System.clearProperty("update.url");
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Launcher", Context.MODE_PRIVATE);
	}

	private static Dialog updateDialog() {
		// The shown list can still hold dismissed dialogs, so only one that is still showing
		// counts, and a dismissed update dialog reads as null.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DismissableDialog && d.isShowing()) return d;
		return null;
	}

	/**
	 * Depth-first search that is true as soon as any TextView anywhere under v contains the text.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	@Test
	public void aMandatoryUpdateIsShownCannotBePutOffAndItsUpdateButtonOpensTheUrl() throws IOException {
		// The game's code is 1 (the log in the next test shows vCode=1), which is older than 2, so
		// the server answers "1 2.0 1 URL", a mandatory update.
		startServer("2", "2.0", "1", "https://www.vendor.example/get");
		GameHost host = new GameHost().start();
		assertTrue(host.runUntil(() -> updateDialog() != null, 20));
		Dialog dialog = updateDialog();
		assertTrue(shows(dialog.getWindow().getDecorView(), "2.0"));
		// View 1 is the Later button, which a mandatory dialog must not offer.
		assertNull(dialog.findViewById(1));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Neither the back-key press nor its release may dismiss a mandatory update.
		assertTrue(dialog.isShowing());
		dialog.findViewById(2).performClick();
		assertEquals("https://www.vendor.example/get", shadowOf(host.activity).getNextStartedActivity().getDataString());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void theNewestVersionStoresNoUpdateAndShowsNothing() throws IOException {
		// With the newest code also 1, vCode 1 is not older, so the server answers "0".
		startServer("1");
		GameHost host = new GameHost().start();
		// updateCheckTime is written once the check has finished. The first log line after the
		// address line is the request itself, which carries the package and vCode.
		assertTrue(host.runUntil(() -> prefs().contains("updateCheckTime"), 20));
		assertTrue(serverLog.readLine().startsWith("GET /checkupdate/com.obvora.backgammon?vCode=1&api="));
		// Runs on a while longer so that a dialog shown late would still be caught by the
		// assertion below.
		host.run(500);
		// The default of true makes this fail unless false was actually written.
		assertFalse(prefs().getBoolean("updateAvailable", true));
		assertNull(updateDialog());
	}

	@Test
	public void aServerErrorStoresNothingAndTheStoredUpdateIsShownAgain() throws IOException {
		// 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week ahead; the L keeps the last product in
		// long.
		long nextCheck = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
		prefs().edit().putLong("updateCheckTime", nextCheck).putBoolean("updateAvailable", true)
				.putString("updateVersion", "1.5").putString("updateURL", "https://www.vendor.example/get").commit();
		startServer();
		// a path the server doesn't know answers 404
		System.setProperty("update.url", System.getProperty("update.url").replace("/checkupdate/", "/missing/"));
		GameHost host = new GameHost().start();
		assertTrue(host.runUntil(() -> updateDialog() != null, 20));
		assertTrue(serverLog.readLine().startsWith("GET /missing/"));
		// The 404 must leave the stored check time untouched.
		assertEquals(nextCheck, prefs().getLong("updateCheckTime", 0));
		assertTrue(shows(updateDialog().getWindow().getDecorView(), "1.5"));
		// not mandatory: Later puts it off
		updateDialog().findViewById(1).performClick();
		// Later dismisses the dialog, so no update dialog remains showing.
		assertNull(updateDialog());
	}
}
