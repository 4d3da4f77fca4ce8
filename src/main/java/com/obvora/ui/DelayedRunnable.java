/*
 * Starts animating the found move list from its first entry, calling GameView.animateSequence with
 * the owning task's view and index 0.
 */
package com.obvora.ui;

/**
 * Delayed animation run task.
 * 
 */
class DelayedRunnable implements Runnable {
	
	final DelayedAnimTask task;
	
	private final MoveList frame;
	
	DelayedRunnable(final DelayedAnimTask task, final MoveList frame) {
		this.task = task;
		this.frame = frame;
	}
	
	@Override
	public void run() {
		GameView.animateSequence(task.owner, frame, 0);
	}

}
