/*
 * Draws a single shadow strip of fixed thickness along one side of its bounds, fading from a dark
 * edge towards transparent. The constructor validates thickness and orientation. onBoundsChange
 * sizes the inner gradient to a strip at the side where the gradient begins, and draw, alpha and
 * colour filter calls delegate to that gradient.
 */
package com.obvora.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A drawable that draws a shadow at a specified side of its bounds. Only
 * horizontal and vertical sides are allowed.
 */
public class EdgeShadowDrawable extends Drawable
{
    private final int thickness;
    private final GradientDrawable gradient;
    private final GradientDrawable.Orientation orientation;
    private final ConstantState constantState;
    
    /**
     * Creates a new EdgeShadowDrawable with the given parameters. The
     * <code>thickness</code> is the shadow's length in pixels; it must
     * be positive.
     * The only valid <code>orientation</code>s (as defined in
     * {@link GradientDrawable#Orientation}) are
     * {@link GradientDrawable#Orientation#TOP_BOTTOM},
     * {@link GradientDrawable#Orientation#BOTTOM_TOP},
     * {@link GradientDrawable#Orientation#LEFT_RIGHT}, and
     * {@link GradientDrawable#Orientation#RIGHT_LEFT}.
     */
    public EdgeShadowDrawable
    (
        int thickness,
        GradientDrawable.Orientation orientation
    )
    {
        super();
        constantState = new EdgeShadowState(this);
        
        // Zero or negative thickness is rejected with IllegalArgumentException, so onBoundsChange
        // can rely on a strip at least one pixel deep.
        if (thickness <= 0)
            throw new IllegalArgumentException();
        else
        {
            this.thickness  = thickness;
        }
        
        // Only the four axis-aligned orientations are accepted, since onBoundsChange can place a
        // strip only against a straight side. Any diagonal orientation, or null, fails every
        // comparison and throws.
        if
        (
            (orientation == GradientDrawable.Orientation.TOP_BOTTOM) ||
            (orientation == GradientDrawable.Orientation.BOTTOM_TOP) ||
            (orientation == GradientDrawable.Orientation.LEFT_RIGHT) ||
            (orientation == GradientDrawable.Orientation.RIGHT_LEFT)
        )
            this.orientation = orientation;
        else
            throw new IllegalArgumentException();
        
        // The gradient's first colour lies on the side the orientation starts from, which is the
        // same side onBoundsChange pins the strip to.
        gradient = new GradientDrawable
        (
            orientation,
            new int[]{0xFF000000, 0x7F000000, 0x00000000}
        );
        gradient.setShape(GradientDrawable.RECTANGLE);
    }

    public void draw (Canvas canvas)
    {
        gradient.draw(canvas);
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
        // Each branch keeps the strip's full length along the side and limits its depth to
        // thickness. Example: bounds (0, 0, 100, 200) with thickness 8 give (0, 0, 100, 8) for
        // TOP_BOTTOM, (0, 192, 100, 200) for BOTTOM_TOP and (92, 0, 100, 200) for RIGHT_LEFT.
        if (orientation == GradientDrawable.Orientation.TOP_BOTTOM)
        {
            gradient.setBounds
            (
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.top + thickness
            );
        }
        else if (orientation == GradientDrawable.Orientation.BOTTOM_TOP)
        {
            gradient.setBounds
            (
                bounds.left,
                bounds.bottom - thickness,
                bounds.right,
                bounds.bottom
            );
        }
        else if (orientation == GradientDrawable.Orientation.LEFT_RIGHT)
        {
            gradient.setBounds
            (
                bounds.left,
                bounds.top,
                bounds.left + thickness,
                bounds.bottom
            );
        }
        else if (orientation == GradientDrawable.Orientation.RIGHT_LEFT)
        {
            gradient.setBounds
            (
                bounds.right - thickness,
                bounds.top,
                bounds.right,
                bounds.bottom
            );
        }
    }

    public void setAlpha (int alpha)
    {
        gradient.setAlpha(alpha);
    }

    public void setColorFilter (ColorFilter cf)
    {
        gradient.setColorFilter(cf);
    }
}
