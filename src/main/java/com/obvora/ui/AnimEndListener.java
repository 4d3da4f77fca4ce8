package com.obvora.ui;

import android.view.animation.Animation;

/**
 * Moved animation end listener.
 * 
 */
class AnimEndListener implements Animation.AnimationListener {
	
	/**
	 * Listener that drops each buffered move in turn, plays its sound, and finally selects a point
	 * and hands control back to the owner.
	 */
	final GameView owner;
	
	int phase;
	
	boolean hit;
	
	private final int position;
	
	AnimEndListener(final GameView owner, final int position) {
		this.owner = owner;
	    this.position = position;
	    this.hit = false;
	}
	
	@Override
	public void onAnimationStart(Animation anim) {}
	
    @Override
	public void onAnimationRepeat(Animation anim) {}
    
    @Override
	public void onAnimationEnd(Animation anim) {
    	// hit is cleared only while animating with no pending move, so otherwise a result from
    	// an earlier step carries over.
    	if (owner.getOptions().showAnimations) {
    		if (!owner.pendingMove) hit = false;
    	}
    	// The target count before dropAt; hit is set when dropAt leaves that count the same.
    	int before = owner.board.getPoints().getPoint(owner.tempMove.to).count();
        owner.board.dropAt(owner.tempMove.to);
        phase = owner.board.getPhase();
        owner.renderer.requestLayout();
        if (before == owner.board.getPoints().getPoint(owner.tempMove.to).count()) hit = true;
        // With animation and no pending move, a sound plays after every step; otherwise one sound
        // plays after the last step.
        if (owner.getOptions().playSounds && (owner.getOptions().showAnimations && (!owner.pendingMove))) {
        	if (hit)
        		owner.soundPlayer.playHit();
        	else owner.soundPlayer.playPut();
        }
    	// tempMove is reused: pick up where the step landed, then pop the next move into it. Without
    	// animation this recurses once per buffered move.
    	if (owner.moveBuffer.size() != 0) {
            owner.board.pickUp(owner.tempMove.to);
            owner.renderer.requestLayout();
            owner.moveBuffer.pop(owner.tempMove);
            
            if (owner.getOptions().showAnimations && (!owner.pendingMove)) {
            	owner.renderer.animateMove(owner.tempMove, false, this);

            } else onAnimationEnd(anim);
        } else {
        	if (owner.getOptions().playSounds && !(owner.getOptions().showAnimations && (!owner.pendingMove))) {
            	if (hit)
            		owner.soundPlayer.playHit();
            	else owner.soundPlayer.playPut();
            }
        	// For phase 7, moves are regenerated. If none exist, the next point below is selected;
        	// if findMovablePoint returns 100, the search runs upward from position + 1.
        	if (phase == 7) {
        		owner.board.generateMoves(position, owner.moveBuffer);
        		if (owner.moveBuffer.size() == 0) {
        			int pos = GameView.findMovablePoint(owner, owner.board.toCurrentIndex(position) - 1, -1, -1);
        			if (pos == 100) {
        				pos = GameView.findMovablePoint(owner, owner.board.toCurrentIndex(position) + 1, 25, 1);
        			}
        			owner.renderer.setSelectedPoint(pos);
        		} else owner.renderer.setSelectedPoint(position);
        	} else owner.renderer.setSelectedPoint(position);
        	// Cleared before handleState so that call sees no move pending.
        	owner.pendingMove = false;
        	owner.renderer.requestRender();
        	owner.handleState();
        }
    }
}
