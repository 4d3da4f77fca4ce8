/*
 * Layout that, on every size change, makes its dialog's window match the app window's fullscreen
 * flag, setting the flag or clearing it.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class FullscreenDialogLayout extends LinearLayout {
	final GameView owner;
	private final Dialog dialog;
	
	FullscreenDialogLayout(GameView owner, Context context, Dialog dialog) {
		super(context);
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The app window's flags are read on every resize, so a change to the main window reaches
		// the dialog at its next size change.
		if((owner.app.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
			this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
