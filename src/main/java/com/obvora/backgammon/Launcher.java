/*
 * Activity that shows a centred logo splash and then builds the game view after a short delay.
 * onCreate measures the display, picks a platform adapter by API level, flags television devices,
 * scales the logo into a drawer layout, and posts a LaunchDelay to run 200 ms later. That task
 * stamps startTime and calls startGame. startGame builds the GameView from the adapter, layout,
 * logo and saved bundle, applies any VIEW intent data as an invite code, and sleeps until 2.5 s
 * after startTime before attaching the game. The pause, resume and destroy callbacks reach the
 * game only once it exists.
 */
package com.obvora.backgammon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvora.display.BasicPlatformAdapter;
import com.obvora.display.ImmersiveAdapter;
import com.obvora.display.MultiWindowAdapter;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;
import com.obvora.ui.GameView;
import com.obvora.widget.DrawerLayout;

import java.io.IOException;

public class Launcher extends Activity {
	private PlatformAdapter adapter;
	private DrawerLayout themeLayout;
	private Bitmap logo;
	private Bundle savedState;
	private ImageView splash;
	private GameView game;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Does nothing while game is null, so the launch intent takes effect through the call in
	 * startGame rather than in onCreate.
	 */
	private void handleIntent(Intent i) {
		String action = i.getAction();
		Uri data = i.getData();
		if (Intent.ACTION_VIEW.equals(action) && (data != null) && (game != null))
			game.setInviteCode(data);
	}
	/**
	 * Written by LaunchDelay just before startGame runs; the splash wait is measured from this
	 * moment.
	 */
	long startTime;
	public void startGame() {
		try {
			game = new GameView(this, adapter, themeLayout, logo, savedState);
			handleIntent(getIntent());
		} catch (IOException e) {
			// The game can't be built without its resources.
			throw new RuntimeException(e);
		}
		// Clears the activity's own references to the splash view and logo once the game has been
		// built from them.
		splash = null; logo = null; 
		System.gc();	//get the logo garbage collected
		//wait until 2 s have passed since startTime, plus another 0.5 s
		long delay = Math.max(2000 - (System.currentTimeMillis() - startTime), 0) + 500;
		// An interrupted sleep is ignored, and the game then attaches early.
		try { Thread.sleep(delay); } catch (Exception e) {}
		game.attachToFrame();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		w.setFormat(PixelFormat.RGBA_8888);
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		Size displaySize = new Size(p.x, p.y);
		// API 24 and up gets the multi-window adapter, 21 to 23 the immersive one, and older
		// versions the basic one; each gets its own Timer and the display size.
		int api = Build.VERSION.SDK_INT;
		if (api>=24)
			adapter = new MultiWindowAdapter(this, new java.util.Timer(), displaySize);
		else if (api>=21)
			adapter = new ImmersiveAdapter(this, new java.util.Timer(), displaySize);
		else
			adapter = new BasicPlatformAdapter(this, new java.util.Timer(), displaySize);
		adapter.configureWindow(w);
		// TV devices
		if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") ||
			getPackageManager().hasSystemFeature("android.hardware.type.television") ||
			getPackageManager().hasSystemFeature("android.software.leanback"))
		     adapter.television = true;
		 // The logo is scaled from a 206x32 base by adapter.scale. For example, scale 1.5 gives
		 // 309x48.
		 logo = Bitmap.createScaledBitmap(adapter.decodeStream(getResources().openRawResource(R.raw.obvora)),
				Math.round(206 * adapter.scale),
				Math.round(32 * adapter.scale), true);
		themeLayout = new DrawerLayout(this, R.style.Theme_Options, adapter);
		LinearLayout ln = new LinearLayout(this);
		ln.setGravity(Gravity.CENTER);
		ln.setBackground(adapter.backgroundDrawable);		
		splash = new ImageView(this);
		splash.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		splash.setImageDrawable(adapter.createDrawable(getResources(), logo));
		ln.addView(splash);
		themeLayout.setContent(ln);
		setContentView(themeLayout);
		// Kept in a field because startGame needs it after onCreate has returned.
		savedState = savedInstanceState;
        // Create the game a little later
        LaunchDelay gameCreator = new LaunchDelay(this);
        // The splash is already the content view, so it can appear before the heavier game
        // construction runs on the layout's handler.
        themeLayout.postDelayed(gameCreator, 200);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes true to the game's onPause, then ends the whole process so nothing outlives the
		// activity.
		if (game!=null) game.onPause(true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Android's pause is forwarded as the game's onStop.
		if (game!=null) game.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (game!=null) game.onResume();
	}
}
