package com.obvora.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * {@link ScrollView} subclass whose scrolling may be locked.
 *
 * @see #lockScroll()
 */
public class LockableScrollView extends ScrollView
{
    private boolean scrollLocked;
    
    /**
     * Creates a new unlocked LockableScrollView with the given
     * <code>context</code>.
     */
    public LockableScrollView (Context context)
    {
        super(context);
    }
    
    /**
     * Locks vertical scrolling for this view until the current gesture is
     * completed.
     */
    public void lockScroll ()
    {
        scrollLocked = true;
    }
    
    /**
     * Every ACTION_DOWN clears the lock. While locked, later events of the gesture are never
     * intercepted, so the child keeps them and the view does not scroll.
     */
    public boolean onInterceptTouchEvent (MotionEvent e)
    {
        if (e.getAction() == MotionEvent.ACTION_DOWN)
            scrollLocked = false;
        else if (scrollLocked)
            return false;
        
        return super.onInterceptTouchEvent(e);
    }
}
