/*
 * Finishes one step of a remote move replay: when its animation ends, it drops the piece on its
 * point, plays a sound, redraws, then posts a SequenceStepTask for the next entry or ends the
 * replay.
 */
package com.obvora.ui;

import android.view.animation.Animation;

/**
 * Sequential animation listener.
 * 
 */
class SequenceAnimListener implements Animation.AnimationListener {
	
	final GameView owner;
	
	private final int point;
	
	private final int entry;
	
	private final MoveList frame;

	SequenceAnimListener(final GameView owner, final int point, final MoveList frame, final int entry) {
		this.owner = owner;
	    this.point = point;
	    this.frame = frame;
	    this.entry = entry;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {}
	
    @Override
	public void onAnimationRepeat(Animation anim) {}
    
    @Override
	public void onAnimationEnd(Animation anim) {
    	// Count taken before dropAt; if the drop leaves it unchanged the step counts as a hit,
    	// e.g. 1 before and 1 after plays the hit sound.
    	int at = owner.board.getPoints().getPoint(point).count();
        owner.renderer.setSelectedPoint(point);
        owner.board.dropAt(point);
        owner.renderer.requestLayout();
        boolean hit = (at == owner.board.getPoints().getPoint(point).count());
        if (owner.getOptions().playSounds) {
			if (hit) {
				owner.soundPlayer.playHit();
			} else owner.soundPlayer.playPut();
		}
		owner.renderer.requestRender();
		// Entries remain after this entry: step on, with a 100 ms gap when not animated. After the
		// last entry, remoteMoves is cleared before handleState.
		if (frame.size() - 1 > entry) {
		    // The task gets this entry's index and replays entry + 1.
		    SequenceStepTask task = new SequenceStepTask(this, entry);
            if (!owner.getOptions().showAnimations) {
            	owner.postDelayed(task, 100);
            } else owner.post(task);
		} else {
			owner.remoteMoves.clear();
			owner.handleState();
		}
    }
}
