/*
 * Outer layout of DoublingDialog that, each time its size changes, sets or clears FLAG_FULLSCREEN
 * on the dialog's window to match the game window.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class DoublingDialogLayout extends LinearLayout {
	
	final DoublingDialog owner;

	DoublingDialogLayout(DoublingDialog owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The game window's flags are read on each call, so a change there since the dialog was
		// built is picked up.
		if((owner.game.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			owner.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
