/*
 * Lets the SoftKeyBar header row treat touches no child consumes as presses of the bar's primary
 * button. A down event presses the button and records the row's bounds. A move that leaves those
 * bounds releases it without a click, and an up event on a still-pressed button clicks it. Such
 * touches are reported consumed so the rest of the gesture keeps arriving here.
 */
package com.obvora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
class ButtonRow extends LinearLayout {
	final SoftKeyBar softKeyBar;
	/**
	 * Row bounds in parent coordinates, captured on an unconsumed down event; move points are
	 * shifted by getLeft and getTop to compare against them.
	 */
	Rect  pressBounds;

	ButtonRow(SoftKeyBar softKeyBar, Context context) {
		super(context);
		this.softKeyBar = softKeyBar;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean rc = super.dispatchTouchEvent(event);

		// Touches not consumed by a child act on the primary button
		if (!rc && this.softKeyBar.primaryButton != null) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			if (action == MotionEvent.ACTION_DOWN) {
				this.softKeyBar.primaryButton.setPressed(true);
				pressBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
			} else if (action == MotionEvent.ACTION_UP && this.softKeyBar.primaryButton.isPressed()) {
					this.softKeyBar.primaryButton.setPressed(false);
					this.softKeyBar.primaryButton.performClick();
			} else if (action == MotionEvent.ACTION_MOVE &&
						!pressBounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
					if (this.softKeyBar.primaryButton.isPressed())
						this.softKeyBar.primaryButton.setPressed(false);
				}
			// Returning true for the down event keeps the gesture's later move and up events
			// coming to this view.
			rc = true;
		}

		return rc;
	}
}
