/*
 * Button used by ButtonGridView that drops its pressed look when it loses focus or is disabled.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Rect;
import android.widget.Button;

class GridButton extends Button {
	final ButtonGridView owner;
	
	GridButton(ButtonGridView bp, Context ctx) { 
		super(ctx);
		owner = bp;
	}
	
	protected void onFocusChanged(boolean gotFocus, int direction,
		Rect previouslyFocusedRect) {
		super.onFocusChanged(gotFocus, direction, previouslyFocusedRect);
		// Once focus leaves a disabled button it stops being focusable, so key navigation then
		// skips it.
		if (!gotFocus) {
			setPressed(false);
			if (!isEnabled())
				setFocusable(false);
		}
	}
	
	public void setEnabled(boolean enabled) {
		// Cancelling the long press and pressed state before disabling stops a pending long press
		// on a held button.
		if (!enabled) {
			cancelLongPress();
			setPressed(false);
		}
		super.setEnabled(enabled);
	}
}
