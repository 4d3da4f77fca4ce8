package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvora.widget.ImmersiveDialog;

/**
 * Despite the flag's name, back and outside taps dismiss only when cancelable is false.
 */
class DismissableDialog extends ImmersiveDialog {
	final GameView owner;
	private final boolean cancelable;

	DismissableDialog(GameView owner, Context context, int resourceId, int theme, boolean cancelable) {
		super(context, resourceId, theme);
		this.owner = owner;
		this.cancelable = cancelable;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = true;
		switch(event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_UP) {
				if(!cancelable)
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
		if((!super.dispatchTouchEvent(ev)) && (ev.getAction() == MotionEvent.ACTION_UP) && (!this.cancelable))
			dismiss();

		return true;
	}
}
