/*
 * Shows the end user license agreement from a local HTML asset in a WebView, framed by an action
 * bar that has a primary and a secondary button. The dialog is sized and placed over the game view
 * each time it starts. The secondary button (62502) opens the game view's EULA confirmation
 * dialog, and action bar commands go to the game view as command listener. The Back key is handed
 * to the action bar instead of reaching the base dialog.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvora.backgammon.R;
import com.obvora.widget.ImmersiveDialog;

class EulaDialog extends ImmersiveDialog implements View.OnClickListener {

	final GameView activity;
	
	/** Action bar container for End User License Agreement */
	private final ActionBar eulaPanel;

	/** End user license text view */
	private final WebView eulaView;
	
	public EulaDialog(GameView activity, Context context) {
		super(context, R.style.Theme_Options, activity.app.window.getDecorView().getSystemUiVisibility());

		this.activity = activity;
		
		//Create EULA dialog
		ActionBar actionBar = new ActionBar(activity.app.activity, activity.app, activity.app.activity.getResources().getString(R.string.title_eula));
		actionBar.setBackground(activity.app.background);
		actionBar.addPrimaryButton(activity.app.activity, "", 62500, 62500, null);
		// Only the secondary button registers this dialog as its click listener, which is why
		// onClick tests for 62502.
		actionBar.addSecondaryButton(activity.app.activity, "", 62502, 62500, this);
		actionBar.setCommandListener(activity);
		this.eulaPanel = actionBar;

		WebView webView = activity.app.createWebView(context);
		webView.loadUrl("file:///android_asset/eula.html");
		// A transparent web view background lets the action bar's background show through behind
		// the text.
		webView.setBackgroundColor(0);
		webView.setId(62500);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.eulaView = webView;
		WebSettings eulaSettings = eulaView.getSettings();
		eulaSettings.setDefaultFontSize(activity.app.fontSize);
		
		activity.app.registerWebView(eulaView);
		
		eulaPanel.setContent(this.eulaView);
		setContentView(eulaPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Positions the dialog window over the game view */
	private void positionWindow() {
		//Get absolute position and size of the game view
		int[] xy = new int[2];
		// Compact layouts use coordinates relative to the window, others absolute screen
		// coordinates.
		if (!activity.app.isCompact())
			activity.getLocationOnScreen(xy);
		else
			activity.getLocationInWindow(xy);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = activity.getWidth();
		params.height = activity.getHeight();
		params.x = xy[0];
		params.y = xy[1];
		// Top-left gravity makes x and y offsets from the top-left corner, so the dialog's corner
		// lines up with the game view's corner and matches its size.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		getWindow().setAttributes(params);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == 62502) {
			Dialog confirmDialog = activity.getEULAConfirmDialog();
			confirmDialog.show();
		}
	}
	
	/** Back does what the action bar's back button (62500) does: it declines the agreement. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return eulaPanel.dispatchKeyEventPreIme(event);
		return super.dispatchKeyEvent(event);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// Placement runs in onStart, on every show, so the window follows the game view's current
		// size and position.
		positionWindow();
	}
}
