/*
 * Root layout of ResultDialog that keeps the dialog window's fullscreen setting in step with the
 * host window.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class DialogRootLayout extends LinearLayout {
	final ResultDialog dialog;
	
	DialogRootLayout(ResultDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}
	
	// Mirrors the host window's fullscreen flag onto the dialog window.
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Runs on each size change, so the dialog picks up the host's flag whenever its layout
		// changes size.
		super.onSizeChanged(w, h, oldw, oldh);
		if ((dialog.config.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
