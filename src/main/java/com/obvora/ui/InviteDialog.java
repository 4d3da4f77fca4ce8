/*
 * Invite dialog that reports closing to the owner's onItemChanged with code 81. The first time it
 * loses window focus, it schedules an update of the given text view one second later.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obvora.widget.ImmersiveDialog;

class InviteDialog extends ImmersiveDialog {
	final GameView owner; 
	private final TextView textView;
	/**
	 * Cleared after the first loss of focus, so the update is posted at most once per dialog.
	 */
	boolean firstFocus = true;

	InviteDialog(GameView owner, Context context, int resourceId, int theme, TextView textView) {
		super(context, resourceId, theme);
		this.owner = owner;
		this.textView = textView; 
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = true;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// On release, Back both dismisses and reports code 81, the same code the share
			// listener sends when it closes the dialog.
			if(event.getAction() == KeyEvent.ACTION_UP) {
				this.dismiss();
				owner.onItemChanged(81, null);
			}
			break;
		default:
			processed = super.dispatchKeyEvent(event);
		}
		return processed;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The base dispatch result is ignored and every touch is reported handled.
		super.dispatchTouchEvent(ev);
		return true;
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if((firstFocus) && (!hasFocus)) {
			InviteTextUpdater runner = new InviteTextUpdater(this, textView);
			owner.postDelayed(runner, 1000);
			firstFocus = false;
		}
	}
}
