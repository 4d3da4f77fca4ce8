/*
 * Paints a vertical shadow gradient over its bounds, optionally with a highlighted divider along
 * the top edge and a darker one along the bottom. onBoundsChange lays out the child gradients
 * against the current bounds. draw then renders the shadow first and each enabled edge's gradient
 * and solid lines over it. Alpha and colour filter calls are forwarded to the gradient drawables.
 */
package com.obvora.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Drawable that draws dividing lines along the top and/or bottom of its
 * bounds.
 */
public class DividerDrawable extends Drawable
{
    private final GradientDrawable shadow;
    private final GradientDrawable topLine;
    private final GradientDrawable bottomLine;
    private final Paint paint;
    private final ConstantState constantState;
    /**
     * Height in pixels of each edge gradient, measured inward from that edge's one-pixel line.
     */
    private final int lineThickness;
    
    /**
     * Creates a new DividerDrawable with the given parameters. The
     * <code>lineThickness</code> is the height in pixels of the highlight
     * gradients at either end of the bounds. If <code>topLine</code> is
     * true, the bounds' top receives a line; likewise for
     * <code>bottomLine</code>.
     */
    public DividerDrawable
    (
        int lineThickness,
        boolean bottomLine,
        boolean topLine
    )
    {
        super();
        constantState = new DrawableConstantState(this);
        shadow = new GradientDrawable
        (
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x00000000, 0x7F000000}
        );
        // The constructor's second parameter enables the bottom line and the third the top line. A
        // disabled edge leaves its gradient null, and every other method checks for that.
        this.topLine = topLine ?
            new GradientDrawable
            (
                GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x4CFFFFFF, 0x00FFFFFF}
            ) : null;
        this.bottomLine = bottomLine ?
            new GradientDrawable
            (
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00000000, 0x4C000000}
            ) : null;
        this.lineThickness = lineThickness;
        this.paint = new Paint();
    }

    public void draw (Canvas canvas)
    {
        shadow.draw(canvas);

        if (topLine != null)
        {
            topLine.draw(canvas);
            Rect rect = topLine.getBounds();
            paint.setColor(0xFF000000);
            // The dark line sits one pixel above the highlight gradient, on the row onBoundsChange
            // kept free at the very top of the bounds, and the faint line is drawn on the
            // gradient's first row.
            canvas.drawLine
            (
                rect.left,  rect.top - 1,
                rect.right, rect.top - 1,
                paint
            );
            paint.setColor(0x1FFFFFFF);
            canvas.drawLine
            (
                rect.left,  rect.top,
                rect.right, rect.top,
                paint
            );
        }
        
        if (bottomLine != null)
        {
            bottomLine.draw(canvas);
            Rect rect = bottomLine.getBounds();
            paint.setColor(0xFF000000);
            canvas.drawLine
            (
                rect.left,  rect.bottom,
                rect.right, rect.bottom,
                paint
            );
        }
    }

    public ConstantState getConstantState ()
    {
        return constantState;
    }

    public int getOpacity ()
    {
        return PixelFormat.TRANSLUCENT;
    }

    protected void onBoundsChange (Rect bounds)
    {
        // Each lined edge gives up one pixel of the shadow for its solid line. Example: bounds top
        // 0 and bottom 50, thickness 3, both lines: the shadow spans 1 to 49, the top gradient 1
        // to 4 and the bottom gradient 46 to 49, so draw puts the dark lines on rows 0 and 49.
        int top = topLine == null ? bounds.top : bounds.top + 1;
        int bottom = bottomLine == null ? bounds.bottom : bounds.bottom - 1;
        
        shadow.setBounds(bounds.left, top, bounds.right, bottom);
        
        if (topLine != null)
        {
            topLine.setBounds
            (
                bounds.left,
                top,
                bounds.right,
                top + lineThickness
            );
        }
        
        if (bottomLine != null)
        {
            bottomLine.setBounds
            (
                bounds.left,
                bottom - lineThickness,
                bounds.right,
                bottom
            );
        }
    }

    public void setAlpha (int alpha)
    {
        shadow.setAlpha(alpha);
        
        if (topLine != null)
            topLine.setAlpha(alpha);
        
        if (bottomLine != null)
            bottomLine.setAlpha(alpha);
    }

    public void setColorFilter (ColorFilter cf)
    {
        shadow.setColorFilter(cf);
        
        if (topLine != null)
            topLine.setColorFilter(cf);
        
        if (bottomLine != null)
            bottomLine.setColorFilter(cf);
    }
}
