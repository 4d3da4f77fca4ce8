/*
 * Shows a dialog that pairs a button grid on the left with a content area on the right, and swaps
 * content pages with a slide-in and fade-out animation. showView selects the matching grid button.
 * When a page is already shown, it adds the new child, animates to it and removes the old first
 * child, so the flipper holds one page between transitions. The animating flag blocks further
 * switches mid-transition; ViewAnimationListener clears it when the out animation ends, and reset
 * clears it along with the index. The back key, and any touch that no child view handles, are
 * routed to the grid's close button.
 */
package com.obvora.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.PaintDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvora.backgammon.R;
import com.obvora.display.PlatformAdapter;
import com.obvora.widget.AnimatingViewFlipper;
import com.obvora.widget.ImmersiveDialog;

public class AnimatedDialog extends ImmersiveDialog implements DialogInterface.OnDismissListener {

	private final Context context;
	private final AnimatingViewFlipper contentSlot;
	/**
	 * Time in milliseconds recorded by onStart; isDismissable measures the 500 ms grace period
	 * from it.
	 */
	private long openedAt;
    /**
     * Index of the page currently shown, or -1 when none; showView ignores a request for the same
     * index.
     */
    private int index;
    /**
     * Package-visible so ViewAnimationListener can clear it when the out animation ends; while it
     * is true, showView does nothing.
     */
    boolean animating;
    private final ButtonGridView buttonGrid;
    
	public AnimatedDialog(Context context, PlatformAdapter game, GameView listener) {
		// Passes the game window's current system UI visibility flags on to ImmersiveDialog.
		super(context, R.style.Theme_Options, listener.app.window.getDecorView().getSystemUiVisibility());
		
		this.context = context;
        index = -1;
        animating = false;
		
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);

		buttonGrid = new ButtonGridView(context, game, listener);
		contentSlot = new AnimatingViewFlipper(context);
		
		panel.addView(buttonGrid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Zero width with weight 1 lets the content slot take all the width the button grid leaves
		// over.
		panel.addView(contentSlot, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		// translucent dark backdrop
		panel.setBackground(new PaintDrawable(0x7F101010));
		setContentView(panel);
		
		setOnDismissListener(this);
	}
	
	/**
	 * Slides a view in from one parent width to the right to its resting place over 500 ms,
	 * slowing as it arrives.
	 */
	private Animation createSlideAnimation() {
		TranslateAnimation anim = new TranslateAnimation(
		        TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
		        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
		        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		
		return anim;
	}
	
	public void showView(View child, int viewIndex) {
		
		// A request for the page already shown, or any request during a transition, is dropped
		// rather than queued.
		if((index == viewIndex) || animating) return;
		
		index = viewIndex;
		buttonGrid.select(viewIndex);
		
		// With a page already shown, the new child is added after it and animated in, then the old
		// page at position 0 is removed, leaving the new page as the first child that
		// getCurrentView returns.
		if( contentSlot.getChildCount() != 0 ) {
			animating = true;
            AnimationSet slideIn=new AnimationSet(false);
            slideIn.addAnimation(createSlideAnimation());
            AnimationSet slideOut=new AnimationSet(false);
            slideOut.addAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout));
            contentSlot.addView(child);
            contentSlot.setInAnimation(slideIn);
            contentSlot.setOutAnimation(slideOut);
            // The listener sits on the out animation, so animating stays true until the fade-out
            // ends, and the new child requests focus when that animation starts.
            contentSlot.getOutAnimation().setAnimationListener(new ViewAnimationListener(this, child));
            contentSlot.showNext();
            contentSlot.removeViewAt(0);
        } else {
            // The first page is added directly without animation, so animating stays false.
            contentSlot.addView(child);
        }
	}
	
	public void onDismiss(DialogInterface dialog) {
	}
	
	public void onStart() {
		openedAt = System.currentTimeMillis();
	}
	
	public boolean isDismissable() {
		// True only while showing and more than 500 ms after onStart; for example, opened at
		// t=1000, a check at t=1400 gives false and one at t=1501 gives true.
		return isShowing() && (System.currentTimeMillis() - openedAt > 500);
	}

	public ButtonGridView getButtonGrid() {
		return buttonGrid;
	}
	
	public View getCurrentView() {
		return contentSlot.getChildAt(0);
	}

	/**
	 * Clears the content and the transition state, so the next showView for any index adds its
	 * child without animation.
	 */
	public void reset() {
		animating = false;
		index = -1;
		contentSlot.removeAllViews();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retval = true;
        // Back is consumed on both press and release: pressing shows the close button as pressed
        // and releasing clicks it, so back acts exactly like tapping the close button.
        if( event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
            int action= event.getAction();
            Button closeButton = buttonGrid.getCloseButton();
            if( action==KeyEvent.ACTION_DOWN ) {
                closeButton.setPressed(true);
            } else if( action==KeyEvent.ACTION_UP ) {
                closeButton.setPressed(false);
                closeButton.performClick();
            }
        } else {
            retval = super.dispatchKeyEvent(event);
        }
        return retval;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean retval = super.dispatchTouchEvent(event);
		// A touch that no child view handled clicks the close button, and the event is then
		// reported as consumed.
		if(!retval) {
			buttonGrid.getCloseButton().performClick();
			retval = true;
		}
		return retval;
	}
	
}
