/*
 * A bordered frame whose dispatchTouchEvent passes each touch to the base frame, then returns true
 * regardless, marking every touch as consumed.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class TouchPassDialogView extends BorderedFrame {

	TouchPassDialogView(GameView owner, Context context, PlatformAdapter adapter) {
		super(context, adapter);
		this.owner = owner;
	}

	final GameView owner;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}

}
