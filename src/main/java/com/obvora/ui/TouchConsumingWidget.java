/*
 * Bordered frame that forwards each touch to the base dispatch, ignores that result and always
 * returns true, keeping touches from reaching views underneath.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class TouchConsumingWidget extends BorderedFrame {
	final GameView owner;
	
	TouchConsumingWidget(GameView owner, Context context, PlatformAdapter app) {
		super(context, app);
		this.owner = owner;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}
}
