/*
 * An immersive dialog that swallows the Back key: dispatchKeyEvent returns true for it before the
 * base class sees it, while every other key passes through.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;

import com.obvora.widget.ImmersiveDialog;

class BackKeyDialog extends ImmersiveDialog {
	
	final GameView owner;
	
	BackKeyDialog(GameView owner, Context context, int theme, int display) {
		super(context, theme, display);
		this.owner = owner;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
        return super.dispatchKeyEvent(event);
    }
}
