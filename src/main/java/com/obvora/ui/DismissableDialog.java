/*
 * Dialog whose closing behaviour depends on a mandatory flag that is fixed at construction.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvora.widget.ImmersiveDialog;

/**
 * Back and outside taps dismiss it only when the update is not mandatory.
 */
class DismissableDialog extends ImmersiveDialog {
	final GameView owner;
	private final boolean mandatory;

	DismissableDialog(GameView owner, Context context, int resourceId, int theme, boolean mandatory) {
		super(context, resourceId, theme);
		this.owner = owner;
		this.mandatory = mandatory;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = true;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_UP) {
				// Back is still consumed when mandatory, so pressing it then does nothing.
				if(!mandatory)
					dismiss();
			}
			break;
		default:
			processed = super.dispatchKeyEvent(event);
		}
		return processed;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if((!super.dispatchTouchEvent(ev)) && (ev.getAction() == MotionEvent.ACTION_UP) && (!this.mandatory))
			dismiss();

		// An outside tap here means a touch release that the dialog's views did not consume. Every
		// touch is reported handled, whether mandatory or not.
		return true;
	}
}
