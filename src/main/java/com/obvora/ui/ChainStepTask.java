/*
 * Runs the next step of a chained move animation by calling GameView.animateSequence with the
 * entry after the one just finished.
 */
package com.obvora.ui;

/**
 * Chain animation step task.
 * 
 */
class ChainStepTask implements Runnable {
	
	final ChainAnimListener parent;
	
	private final int step;
	
	private final MoveList frame;

	ChainStepTask(final ChainAnimListener parent, final MoveList frame, final int step) {
		this.parent = parent;
	    this.frame = frame;
	    this.step = step;
	}
	
	@Override
	public void run() {
		GameView.animateSequence(parent.owner, frame, step + 1);
	}
	
}
