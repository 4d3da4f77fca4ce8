package com.obvora.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class to drive one or more animations, redrawing a target view
 * while they run.
 */
public class AnimationDriver
{
    private final View view;
    private final Vector animations;
    private long endTime;
    private Thread thread;
    private AnimationDriverListener listener;
    private Transformation transformation;
    
    public AnimationDriver (View view)
    {
        this.view = view;
        this.animations = new Vector();
        this.transformation = new Transformation();
    }
    
    /**
     * Works on a snapshot array because ended animations are removed from the vector inside the
     * loop. Every animation is stepped to the same time.
     */
    private void advance (long time)
    {
        Object[] array = animations.toArray();
        
        for (int i = 0; i < array.length; i++)
        {
            Animation animation = (Animation) array[i];
            animation.getTransformation(time, transformation);
            
            if (animation.hasEnded())
            {
                // This is read before the removal, so onTrackingEnd fires once, and only when this
                // removal leaves no TrackingAnimation.
                boolean tracked = (listener != null) &&
                    hasTrackingAnimation();
                animations.remove(animation);
                
                if (tracked && !hasTrackingAnimation())
                    listener.onTrackingEnd(this);
            }
        }
    }
    
    /**
     * Immediately re-draw the target view.
     */
    protected void requestRedraw ()
    {
        view.postInvalidate();
    }
    
    /**
     * After <code>time</code> milliseconds, re-draw the target view.
     */
    protected void requestRedrawDelayed (long time)
    {
        view.postInvalidateDelayed(time);
    }
    
    /**
     * Add an animation to this driver.
     */
    public void addAnimation (Animation animation)
    {
        // The end time is start plus offset plus the larger of duration and hint. For example,
        // start 1000, offset 200, duration 300 and hint 500 give 1700.
        long time = animation.getStartTime() + animation.getStartOffset() +
            Math.max
        (
            animation.getDuration(),
            animation.computeDurationHint()
        );
        
        // The first animation replaces any end time left from an earlier run; later ones only
        // extend it.
        if (animations.size() == 0)
            endTime = time;
        else
            endTime = Math.max(endTime, time);
        
        animations.add(animation);
    }
    
    /**
     * Set the {@link AnimationDriverListener} for this driver.
     */
    public void setListener (AnimationDriverListener l)
    {
        this.listener = l;
    }
    
    /**
     * Start this driver playing the added animations.
     */
    public void start ()
    {
        if (isRunning())
            throw new IllegalStateException();
        else if
        (
            animations.size() != 0
        )
        {
            if (listener != null)
                listener.onStart(this);
            
            // The thread is recorded before update(), which acts only on this thread while
            // running.
            thread = Thread.currentThread();
            update();
            requestRedraw();
        }
    }
    
    /**
     * Update the target view with whatever necessary changes to show the
     * current animation state. Only has an effect on the thread that
     * started this driver.
     */
    public void update ()
    {
        if (isRunning() && (thread == Thread.currentThread()))
        {
            advance(System.currentTimeMillis());
            
            // While any animation remains, another redraw is scheduled 10 ms later.
            if (animations.size() > 0)
                requestRedrawDelayed(10);
            else if (isRunning())
            {
                // The thread is cleared before onFinish, so the listener may call start() again
                // without an IllegalStateException.
                thread = null;
                
                if (listener != null)
                    listener.onFinish(this);
            }
        }
    }
    
    /**
     * Cancel all animations.
     */
    public void cancelAll ()
    {
        if (isRunning() && (thread == Thread.currentThread()))
        {
            while (animations.size() > 0)
            {
                // Steps every animation to the latest end time and cancels any left, repeating
                // until advance has removed them all. These removals still report onTrackingEnd.
                advance(endTime);
                Enumeration enumeration = animations.elements();
                
                while (enumeration.hasMoreElements())
                    ((Animation) enumeration.nextElement()).cancel();
            }
            
            if (isRunning())
            {
                thread = null;
                
                if (listener != null)
                    listener.onFinish(this);
            }
        }
    }
    
    /**
     * Reset and remove all animations without triggering any callbacks.
     */
    public void reset ()
    {
        // This clears the thread too, so isRunning() is false afterwards, and no listener is
        // called.
        for (int i = 0; i < animations.size(); i++)
            ((Animation)animations.get(i)).reset();
        
        animations.clear();
        thread = null;
    }

    /**
     * Does this driver currently have any animations running?
     */
    public boolean isRunning ()
    {
        return thread != null;
    }

    /**
     * Is there any tracking animation running?
     * @see TrackingAnimation
     */
    public boolean hasTrackingAnimation ()
    {
        Enumeration enumeration = animations.elements();
        
        while (enumeration.hasMoreElements())
            if (enumeration.nextElement() instanceof TrackingAnimation)
                return true;
        
        return false;
    }
}
