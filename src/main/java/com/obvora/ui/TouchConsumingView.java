/*
 * Bordered frame that always consumes touches: children still receive each touch through the base
 * dispatch, but the frame returns true regardless of their result.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class TouchConsumingView extends BorderedFrame {
	final GameView owner;

	TouchConsumingView(GameView owner, Context context, PlatformAdapter app) {
		super(context, app);
		this.owner = owner;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return true;
	}
}
