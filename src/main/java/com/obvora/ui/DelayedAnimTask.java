/*
 * A timer task that searches for the best moves, then posts their animation back to the view,
 * adding a wait when animation or sound is off.
 */
package com.obvora.ui;

import com.obvora.backgammon.eval.MoveSearcher;

import java.util.TimerTask;

/**
 * Delayed animation start task.
 * 
 */
class DelayedAnimTask extends TimerTask {
	
	final GameView owner;
	
	private final BoardState snapshot;
	
	private final MoveSearcher searcher;
	
	private final long startTime;
	
	DelayedAnimTask(final GameView owner, final MoveSearcher searcher, final BoardState snapshot, final long time) {
		this.owner = owner;
		this.searcher = searcher;
		this.snapshot = snapshot;
		this.startTime = time;
	}
	
	@Override
	public void run() {
		float[] outputs = new float[5];
        MoveList list = searcher.findBestMoves(snapshot, outputs);
        long delay = 0;
        // With no animations and no sounds, the wait is topped up so at least 300 ms pass since
        // startTime; e.g. a 120 ms search leaves 180 ms.
        if (!owner.getOptions().showAnimations && !owner.getOptions().playSounds) {
        	delay = 300 - (System.currentTimeMillis() - startTime);
        }
        // Without animation, 100 ms more is added; a slow 500 ms search gives -200 + 100 = -100,
        // which falls through to an immediate post.
        if (!owner.getOptions().showAnimations) delay += 100;
        DelayedRunnable runnable = new DelayedRunnable(this, list);
        if (delay > 0) {
        	owner.postDelayed(runnable, delay);
        } else owner.post(runnable);
	}

}
