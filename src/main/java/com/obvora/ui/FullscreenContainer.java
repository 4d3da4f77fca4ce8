/*
 * A layout that keeps its dialog's fullscreen state in step with the app window: on each size
 * change it copies whether FLAG_FULLSCREEN is set on the window to the dialog's window.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class FullscreenContainer extends LinearLayout {

	final GameView owner;
	
	private final Dialog dialog;
	
	FullscreenContainer(GameView owner, Context context, Dialog dialog) {
		super(context);
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if ((owner.app.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
	        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
	        // Passing the flag as both value and mask sets only that bit, leaving the dialog's
	        // other window flags as they are.
	        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
	}
}
