/*
 * Dialog that closes when Back is released, or when a touch is released that its own views did not
 * handle.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvora.widget.ImmersiveDialog;

class DismissOnTouchDialog extends ImmersiveDialog {
	final GameView owner;

	DismissOnTouchDialog(GameView owner, Context context, int resourceId, int theme) {
		super(context, resourceId, theme);
		this.owner = owner;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = true;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_UP)
				this.dismiss();
			break;
		default:
			// Keys other than Back go to the base dialog unchanged.
			processed = super.dispatchKeyEvent(event);
		}
		return processed;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if((!super.dispatchTouchEvent(ev)) && (ev.getAction() == MotionEvent.ACTION_UP))
			dismiss();

		// Every touch is reported handled, so no touch passes through the dialog.
		return true;
	}
}
