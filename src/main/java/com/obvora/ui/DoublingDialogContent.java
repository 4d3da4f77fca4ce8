/*
 * Wraps the doubling options and, after passing each touch to its children, always reports it
 * consumed, so DoublingDialog never treats a touch inside the frame as unhandled.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class DoublingDialogContent extends BorderedFrame {
	
	final DoublingDialog owner;

	DoublingDialogContent(DoublingDialog owner, Context context, PlatformAdapter game) {
		super(context, game);
		this.owner = owner;
	}
	
	@Override public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}
}
