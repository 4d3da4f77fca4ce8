/*
 * Posted between replay steps: run asks the owner view to replay the remote move at index step +
 * 1.
 */
package com.obvora.ui;

/**
 * Sequential step task.
 * 
 */
class SequenceStepTask implements Runnable {
	
	final SequenceAnimListener parent;
	
	private final int step;
	
	SequenceStepTask(final SequenceAnimListener parent, final int step) {
		this.parent = parent;
	    this.step = step;
	}
	
	@Override
	public void run() {
		parent.owner.replayRemoteMove(step + 1);
	}
	
}
