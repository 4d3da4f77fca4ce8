/*
 * Subclass of PlatformAdapter that adds a plain fullscreen window mode on top of the base set-up.
 */
package com.obvora.display;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

/**
 * For API levels below 21: a plain fullscreen window.
 */
public class BasicPlatformAdapter extends PlatformAdapter {
	public BasicPlatformAdapter(Activity activity, Timer timer, Size displaySize) {
		super(activity, timer, displaySize);
	}

	@Override
	public void configureWindow(Window w) {
		// The base call stores the window; the mask argument limits setFlags to the fullscreen
		// bit.
		super.configureWindow(w);
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
