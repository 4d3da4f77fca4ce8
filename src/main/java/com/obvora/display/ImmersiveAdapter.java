package com.obvora.display;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

/**
 * For API levels 21 to 23: a fullscreen window that also hides the navigation bar (sticky
 * immersive mode). The dialogs copy these flags from the decor view.
 */
public class ImmersiveAdapter extends PlatformAdapter {
	static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public ImmersiveAdapter(Activity activity, Timer timer, Size displaySize) {
		super(activity, timer, displaySize);
	}

	@Override
	public void configureWindow(Window w) {
		super.configureWindow(w);
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
	}
}
