package com.obvora.display;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

/**
 * For API level 24 and up: immersive like ImmersiveAdapter, except in multi-window mode, where the
 * window keeps the system bars and dialogs are placed in window coordinates.
 */
public class MultiWindowAdapter extends ImmersiveAdapter {
	public MultiWindowAdapter(Activity activity, Timer timer, Size displaySize) {
		super(activity, timer, displaySize);
	}

	@Override
	public void configureWindow(Window w) {
		if (isMultiWindow()) {
			window = w;
			w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
			super.configureWindow(w);
	}

	@Override
	public boolean isMultiWindow() {
		return activity.isInMultiWindowMode();
	}
}
