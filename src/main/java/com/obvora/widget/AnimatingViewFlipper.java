/*
 * A ViewAnimator that ignores key and touch input while a child transition or an attached
 * animation sequence is playing. setDisplayedChild registers this view as listener on the
 * in-animation and raises the animating flag, and onAnimationEnd lowers it. Both dispatch methods
 * check that flag and the sequence's isRunning before passing events on.
 */
package com.obvora.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.obvora.ui.animation.sequence.AnimationController;

public class AnimatingViewFlipper extends ViewAnimator
    implements Animation.AnimationListener
{
    private boolean animating = false;
    private AnimationController animationSequence;
    
    public AnimatingViewFlipper (Context context)
    {
        super(context);
    }
    
    public boolean dispatchKeyEvent (KeyEvent event)
    {
        // Returning true reports the event as handled, so while input is blocked the event is
        // swallowed instead of reaching the children.
        return
        (
            !animating &&
            (
                (animationSequence == null) ||
                !animationSequence.isRunning()
            )
        ) ? super.dispatchKeyEvent(event) : true;
    }
    
    public boolean dispatchTouchEvent (MotionEvent event)
    {
        return
        (
            !animating &&
            (
                (animationSequence == null) ||
                !animationSequence.isRunning()
            )
        ) ? super.dispatchTouchEvent(event) : true;
    }
    
    public void onAnimationEnd (Animation animation)
    {
        animating = false;
    }
    
    public void onAnimationRepeat (Animation animation)
    {
    }
    
    public void onAnimationStart (Animation animation)
    {
    }

    public void setAnimationSequence (AnimationController animationSequence)
    {
        this.animationSequence = animationSequence;
    }

    public void setDisplayedChild (int whichChild)
    {
        Animation animation = this.getInAnimation();
        
        // Without an in-animation no end callback would arrive to clear the flag, so the flag is
        // raised only when one exists.
        if (animation != null)
        {
            animation.setAnimationListener(this);
            animating = true;
        }
        
        super.setDisplayedChild(whichChild);
    }
}
