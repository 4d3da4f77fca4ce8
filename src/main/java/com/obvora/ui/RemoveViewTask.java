/*
 * Removes the child at index 1 of the game view's parent, which must be a FrameLayout.
 */
package com.obvora.ui;

import android.widget.FrameLayout;

class RemoveViewTask implements Runnable {
	
	final GameView activity;
	
	RemoveViewTask(GameView activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		FrameLayout parent = (FrameLayout)activity.getParent();
		parent.removeViewAt(1);
	}
};
