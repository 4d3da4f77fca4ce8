package com.obvora.ui;

import android.view.animation.Animation;

/**
 * Chain animation end listener.
 * 
 */
class ChainAnimListener implements Animation.AnimationListener {
	
	final GameView owner;
	
	private final int point;
	
	private final int entry;
	
	private final MoveList frame;

	ChainAnimListener(final GameView owner, final int point, final MoveList frame, final int entry) {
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
    	// Count before dropAt; an unchanged count afterwards picks the positive sound.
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
		// Entries remain after this entry: run the next step, with a 100 ms gap when not animated.
		// After the last entry, control returns through handleState.
		if (frame.size() - 1 > entry) {
		    ChainStepTask task = new ChainStepTask(this, frame, entry);
            if (!owner.getOptions().showAnimations) {
            	owner.postDelayed(task, 100);
            } else owner.post(task);
		} else owner.handleState();
    }
}
