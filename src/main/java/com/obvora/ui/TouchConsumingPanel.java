/*
 * Bordered frame that passes each touch to its children through the base dispatch but always
 * reports the touch handled, so touches never fall through to views behind it.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class TouchConsumingPanel extends BorderedFrame {
	final GameView owner;

	TouchConsumingPanel(GameView owner, Context context, PlatformAdapter app) {
		super(context, app);
		this.owner = owner;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}
}
