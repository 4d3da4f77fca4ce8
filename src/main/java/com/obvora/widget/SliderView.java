/*
 * A horizontal slider holding a value from 0 to 1, drawn as a rounded track with a circular thumb.
 * onSizeChanged derives thumb and track sizes from the view height and allocates an offscreen
 * bitmap. setValue stores the value, marks the bitmap dirty and notifies the listener, and onDraw
 * re-renders the bitmap only when it is dirty. Touches and left/right key presses both end up in
 * setValue, and toValue and toPosition convert between values and x coordinates.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.obvora.display.PlatformAdapter;

/**
 * View whose value can be changed by touching to the left or right.
 *
 * @see #setValue(float)
 * @see #setOnSlideListener(SlideListener)
 * @see #getValue()
 */
public class SliderView extends View
{
    private final Paint paint;
    private SlideListener listener;
    private final RectF rect;
    private int thumbRadius;
    private int trackWidth;
    private int trackHeight;
    private boolean dirty = true;
    private Bitmap bitmap;
    private Canvas canvas;
    private float value;
    private final View pressTarget;
    private final LockableScrollView scrollView;

    /**
     * Creates a new SliderView with the given <code>context</code>. The
     * <code>pressTarget</code> is the view that should be considered pressed
     * (as with {@link View#setPressed(boolean)}) if the slider is being
     * interacted with, or null if no such view is desired. The
     * <code>scrollView</code> is a LockableScrollView whose scrolling should
     * be locked while interaction is going on.
     */
    public SliderView
    (
        Context context,
        View pressTarget,
        LockableScrollView scrollView
    )
    {
        super(context);
        this.rect = new RectF();
        this.paint = new Paint();
        this.pressTarget = pressTarget;
        this.scrollView = scrollView;
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.listener = null;
    }

    /**
     * Inverse of toPosition: the usable range runs from one thumb radius inside the track's left
     * edge to one thumb radius inside its right edge, with the centring offset computed by integer
     * division. With width 200 and height 40 that range is x 20 to 180, so x 100 gives 0.5. An x
     * outside the range yields a value below 0 or above 1, which callers clamp.
     */
    private float toValue (float x)
    {
        return
            (
                x -
                (
                    thumbRadius +
                    (getWidth() - trackWidth) / 2
                )
            ) / (trackWidth - 2.0f * thumbRadius);
    }

    /**
     * Scales only the alpha channel. Example: white at 0.75 gets alpha round(255 × 0.75) = 191,
     * and at 0.25 gets 64.
     */
    public static int withAlpha (int color, float alpha)
    {
        return Color.argb
        (
            Math.round(Color.alpha(color) * alpha),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        );
    }

    private float toPosition (float value)
    {
        return
            (getWidth() - trackWidth) / 2 +
            thumbRadius +
            (value * (trackWidth - 2.0f * thumbRadius));
    }

    /**
     * Gets the current value of this slider.
     */
    public float getValue ()
    {
        return this.value;
    }

    protected void onDraw (Canvas canvas)
    {
        if (bitmap != null)
        {
            // The track and thumb are re-rendered into the bitmap only after setValue or a size
            // change; otherwise the cached bitmap is drawn as is.
            if (dirty)
            {
                dirty = false;
                int filledColor = withAlpha(0xFFFFFFFF, 0.75f);
                int emptyColor = withAlpha(0xFFFFFFFF, 0.25f);
                int leftEdge = (getWidth() - trackWidth) / 2;
                int topEdge = (getHeight() - trackHeight) / 2;
                int thumbCenter = (int) toPosition(value);
                float midY = topEdge + trackHeight / 2.0f;
                float radius = trackHeight / 2.0f;
                
                bitmap.eraseColor(0);
                this.paint.setColorFilter(null);
                
                // The filled part of the track ends and the empty part begins at the thumb centre,
                // and the thumb is drawn last so it covers the join.
                this.paint.setColor(filledColor);
                rect.set
                (
                    leftEdge,
                    topEdge,
                    thumbCenter,
                    topEdge + trackHeight
                );
                this.canvas.drawRoundRect
                (
                    rect,
                    radius, radius,
                    this.paint
                );

                this.paint.setColor(emptyColor);
                rect.set
                (
                    thumbCenter,
                    topEdge,
                    leftEdge + trackWidth,
                    topEdge + trackHeight
                );
                this.canvas.drawRoundRect
                (
                    rect,
                    radius, radius,
                    this.paint
                );

                this.paint.setColor(0xFFFFFFFF);
                this.canvas.drawCircle
                (
                    thumbCenter,
                    midY,
                    thumbRadius,
                    this.paint
                );
            }
            
            // The disabled filter is applied when copying the bitmap, so a change in enabled state
            // needs no re-render of the cache.
            this.paint.setColorFilter
            (
                isEnabled() ? null : PlatformAdapter.disabledFilter
            );
            canvas.drawBitmap(bitmap, 0, 0, this.paint);
        }
    }

    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Steps snap to the 0.05 grid: from 0.33, round(6.6) = 7, so left gives 0.30 and
                // right gives 0.40. Results are clamped so setValue never throws.
                float newValue = (Math.round(value / .05f) - 1) * .05f;
                setValue(newValue < 0 ? 0 : newValue);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                newValue = (Math.round(value / .05f) + 1) * .05f;
                setValue(newValue > 1 ? 1 : newValue);
                return true;
        }
        
        return false;
    }

    protected void onSizeChanged
    (
        int w, int h,
        int oldWidth, int oldHeight
    )
    {
        dirty = true;
        
        if (bitmap != null)
            bitmap.recycle();
        
        // A zero width or height leaves bitmap null, and onDraw then draws nothing.
        if ((w != 0) && (h != 0))
        {
            // Example for a 200 by 40 view: thumbRadius 10, trackHeight 4, trackWidth 180. Each is
            // raised to at least 1 for very small views.
            thumbRadius = h / 4;
        
            if (thumbRadius < 1)
                thumbRadius = 1;

            trackHeight = h / 10;
        
            if (trackHeight < 1)
                trackHeight = 1;

            trackWidth = w - h / 2;
        
            if (trackWidth < 1)
                trackWidth = 1;

            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        else
        {
            bitmap = null;
        }
    }

    public boolean onTouchEvent (MotionEvent e)
    {
        if (!isEnabled())
            return false;
        
        int action = e.getAction();
        
        if (action == MotionEvent.ACTION_DOWN)
        {
            // A press more than the view height away from the thumb centre horizontally is
            // declined, so the rest of that gesture is not delivered here. An accepted press jumps
            // the value to the touch point below.
            if (Math.abs(toPosition(value) - e.getX()) > getHeight())
                return false;
            
            if (pressTarget != null)
                pressTarget.setPressed(true);
            
            if (scrollView != null)
                scrollView.lockScroll();
        }
        if
        (
            (action == MotionEvent.ACTION_DOWN) ||
            (action == MotionEvent.ACTION_MOVE) ||
            (action == MotionEvent.ACTION_UP)  
        )
        {
            // Clamped to 0..1 because setValue throws outside that range.
            float v = toValue(e.getX());
            setValue(v < 0 ? 0 : v > 1 ? 1 : v);
        }
        // Cancel ends the slide without moving the value; on up, the value has already been set
        // from the final x.
        if
        (
            (action == MotionEvent.ACTION_UP) ||
            (action == MotionEvent.ACTION_CANCEL)
        )
        {
            if (pressTarget != null)
                pressTarget.setPressed(false);
            
            if (listener != null)
                listener.onSlideEnd(value);
        }
        
        return true;
    }

    /**
     * Sets the {@link SlideListener} to be called when the slider moves or
     * the slide otherwise ends.
     */
    public void setOnSlideListener (SlideListener listener)
    {
        this.listener = listener;
    }

    /**
     * Sets the slider's value.
     *
     * @throws IllegalArgumentException if <code>value</code> is less than 0 or
     * greater than 1.
     */
    public void setValue (float value)
    {
        // Each accepted value redraws the cache and is reported to the listener through onSlide,
        // including values set by touch and keys.
        if ((value < 0) || (value > 1))
            throw new IllegalArgumentException();
        
        this.value = value;
        dirty = true;
        invalidate();
        
        if (listener != null)
            listener.onSlide(value);
    }
}
