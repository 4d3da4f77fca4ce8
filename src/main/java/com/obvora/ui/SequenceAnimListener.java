package com.obvora.ui;

import android.view.animation.Animation;

/**
 * Sequential animation listener.
 * 
 */
class SequenceAnimListener implements Animation.AnimationListener {
	
	final GameView owner;
	
	private final int index;
	
	private final int target;
	
	private final MoveList frame;

	SequenceAnimListener(final GameView owner, final int index, final MoveList frame, final int target) {
		this.owner = owner;
	    this.index = index;
	    this.frame = frame;
	    this.target = target;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {}
	
    @Override
	public void onAnimationRepeat(Animation anim) {}
    
    @Override
	public void onAnimationEnd(Animation anim) {
    	// Count before dropAt; an unchanged count afterwards picks the positive sound.
    	int at = owner.board.getPoints().getPoint(index).count();
        owner.renderer.setSelectedPoint(index);
        owner.board.dropAt(index);
        owner.renderer.requestLayout();
        boolean changed = (at == owner.board.getPoints().getPoint(index).count());
        if (owner.getOptions().useAnimations) {
			if (changed) {
				owner.soundPlayer.playHit();
			} else owner.soundPlayer.playPut();
		}
		owner.renderer.requestRender();
		// Entries remain after target: step on, with a 100 ms gap when not animated. After the
		// last entry, moveHistory is cleared before handleState.
		if (frame.size() - 1 > target) {
		    SequenceStepTask task = new SequenceStepTask(this, target);
            if (!owner.getOptions().showHints) {
            	owner.postDelayed(task, 100);
            } else owner.post(task);
		} else {
			owner.moveHistory.clear();
			owner.handleState();
		}
    }
}
