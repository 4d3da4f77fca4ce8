/*
 * Feeds queued touch events back to the game view in arrival order and stops while the renderer
 * animates, leaving the rest queued for a later run.
 */
package com.obvora.ui;

import android.view.MotionEvent;

/** Replays pending touch events */
class TouchReplayTask implements Runnable {
	final GameView activity;
	
	TouchReplayTask(GameView activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		while (activity.touchEvents.size() > 0 && !activity.renderer.isAnimating()) {
			MotionEvent event = activity.touchEvents.remove(0);
			activity.onTouchEvent(event);
			event.recycle();
		}
	}
}
