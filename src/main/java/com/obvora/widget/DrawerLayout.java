/*
 * Hosts the main content as a child and shows a drawer view in an AnchoredDialog popup, opened and
 * closed by keys and touches. Menu toggles the drawer, D-pad down opens it, and D-pad up or back
 * close it, but only on a key-up no child handled; volume and media keys are returned unhandled. A
 * touch down while the drawer shows closes it, and if a child takes that touch, updateDrawer
 * ignores requests until the gesture ends. Focus follows the drawer, and each size change posts a
 * DrawerUpdateTask that realigns the popup.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.obvora.display.PlatformAdapter;

public class DrawerLayout extends FrameLayout
{
    private View content;
    private View drawer;

    private boolean touchConsumed = false;
    private boolean wasOpenOnTouch = false;
    
    final AnchoredDialog popup;
    
    public DrawerLayout(Context context, int theme, PlatformAdapter settings)
    {
        super(context);
        
        // Focusable, also in touch mode, so this layout can hold focus and take part in key
        // dispatch.
        setFocusable(true);
        
        setFocusableInTouchMode(true);
        
        this.popup = new AnchoredDialog(context, this, theme, settings);
    }

    /**
     * Moves focus into the drawer while the popup shows. Once it is closed, focus returns to the
     * content only if this layout or a descendant still holds it.
     */
    private void updateFocus()
    {
        if(isDrawerShowing())
        {
            if(drawer != null)
                drawer.requestFocus();
        }
        else if(hasFocus())
        {
            if(content != null)
                content.requestFocus();
        }
    }

    /**
     * Key and touch handlers go through here rather than setDrawerOpen. During a child-consumed
     * gesture that began with the drawer open, both open and close requests are dropped; ACTION_UP
     * or ACTION_CANCEL clears touchConsumed.
     */
    public void updateDrawer(boolean isVisible)
    {
        if(touchConsumed && wasOpenOnTouch)
            return;
        setDrawerOpen(isVisible);
    }

    public boolean isDrawerShowing()
    {
        return this.popup.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        final int keyCode = event.getKeyCode();
        // Volume and media keys are left to the system
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
            case KeyEvent.KEYCODE_MEDIA_EJECT:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_RECORD:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MUTE:
                return false;
        }
        boolean superHandled = super.dispatchKeyEvent(event);

        // Children see the key first, and the drawer shortcuts act only on a key-up they left
        // unhandled.
        if(!superHandled && event.getAction() == KeyEvent.ACTION_UP)
        {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_MENU:
                    updateDrawer(!isDrawerShowing());
                    superHandled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(!isDrawerShowing())
                    {
                        updateDrawer(true);
                        superHandled = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_BACK:
                    if(isDrawerShowing())
                    {
                        updateDrawer(false);
                        superHandled = true;
                    }
                    break;
            }
        }

        // Menu and back count as handled on both down and up whatever happened. For example, back
        // released with the drawer closed and no child handling it still returns true.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            handled = true;

        return handled || superHandled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        boolean superHandled;

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                
                // Any touch down closes an open drawer and records that it was open, for the guard
                // in updateDrawer.
                if(isDrawerShowing())
                {
                    wasOpenOnTouch = true;
                    updateDrawer(false);
                }
                else
                    wasOpenOnTouch = false;
                // touchConsumed is true only when a child took the down event, and it stays set
                // until the gesture ends.
                touchConsumed = superHandled = super.dispatchTouchEvent(event);
                break;

            default:
                
                superHandled = super.dispatchTouchEvent(event);
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                    touchConsumed = false;
                break;
        }

        return superHandled;
    }

    public View getContent()
    {
        return this.content;
    }

    public View getDrawer()
    {
        return this.drawer;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(gainFocus)
            updateFocus();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Alignment runs on a later turn of the message queue rather than inside the size-change
        // callback.
        post(new DrawerUpdateTask(this));
    }

    /**
     * Passing the current view again does nothing; passing null only removes the old content.
     */
    public void setContent(View v)
    {
        if(this.content == v)
            return;
        if(this.content != null)
            removeView(this.content);
        this.content = v;
        if(this.content != null)
            addView(this.content);
    }

    /**
     * The drawer is not added as a child of this layout; it becomes the popup's content.
     */
    public void setDrawer(View v)
    {
        this.drawer = v;
        this.popup.setContentView(v);
    }

    /**
     * Acts at once, bypassing the touch guard in updateDrawer, then re-routes focus.
     */
    public void setDrawerOpen(boolean open)
    {
        if(open)
            this.popup.show();
        else
            this.popup.dismiss();
        updateFocus();
    }
}
