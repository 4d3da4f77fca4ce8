/*
 * Draws a resizable frame from a bitmap by cutting it into four fixed-size corners and four edge
 * strips, all border pixels thick. The strips stretch between the corners to fill the bounds. The
 * bitmap's center is never drawn, so the interior stays transparent. onBoundsChange places all
 * eight pieces, and draw, setAlpha and setColorFilter forward to each of them.
 */
package com.obvora.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class SlicedDrawable extends Drawable
{
    /**
     * Thickness used both to cut the bitmap and to place the pieces, so the frame keeps the
     * source's border size at any bounds.
     */
    private final int borderWidth;
    private final Drawable bottom;
    private final Drawable bottomLeft;
    private final Drawable bottomRight;
    private final Drawable.ConstantState constantState;
    private final Drawable left;
    private final Drawable right;
    private final Drawable top;
    private final Drawable topLeft;
    private final Drawable topRight;
    
    public SlicedDrawable(Resources resources, Bitmap bmp, int border)
    {
        this.constantState = new SlicedConstantState(this);
        // Border must be at least 1 and less than half of both width and height, so every strip is
        // at least one pixel long. A 9×9 bitmap accepts a border of up to 4, leaving 1-pixel
        // edges.
        if(border < 1)
            throw new IllegalArgumentException();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if(w <= border * 2 || h <= border * 2)
            throw new IllegalArgumentException();
        this.borderWidth = border;
        // Example with a 30×20 bitmap and border 4: the corners are 4×4 squares, the top and
        // bottom strips are 22×4 starting at x 4, and the left and right strips are 4×12 starting
        // at y 4.
        this.topLeft = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, 0, 0, border, border));
        this.topRight = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, w - border, 0, border, border));
        this.bottomRight = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, w - border, h - border, border, border));
        this.bottomLeft = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, 0, h - border, border, border));
        this.left = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, 0, border, border, h - (border * 2)));
        this.top = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, border, 0, w - (border * 2), border));
        this.right = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, w - border, border, border, h - (border * 2)));
        this.bottom = new BitmapDrawable(resources, Bitmap.createBitmap(bmp, border, h - border, w - (border * 2), border));
    }

    @Override
    public void draw(Canvas canvas)
    {
        this.topLeft.draw(canvas);
        this.topRight.draw(canvas);
        this.bottomRight.draw(canvas);
        this.bottomLeft.draw(canvas);
        this.left.draw(canvas);
        this.top.draw(canvas);
        this.right.draw(canvas);
        this.bottom.draw(canvas);
    }

    @Override
    public ConstantState getConstantState()
    {
        return constantState;
    }

    @Override
    public int getOpacity()
    {
        // Always reported as translucent, since the interior is left undrawn and the pieces may
        // have alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        // Corners keep their size while strips stretch. With bounds (0,0)-(100,50) and border 4,
        // the top strip spans x 4 to 96 and the left strip y 4 to 46.
        this.topLeft.setBounds(bounds.left, bounds.top, bounds.left + borderWidth, bounds.top + borderWidth);
        this.topRight.setBounds(bounds.right - borderWidth, bounds.top, bounds.right, bounds.top + borderWidth);
        this.bottomRight.setBounds(bounds.right - borderWidth, bounds.bottom - borderWidth, bounds.right, bounds.bottom);
        this.bottomLeft.setBounds(bounds.left, bounds.bottom - borderWidth, bounds.left + borderWidth, bounds.bottom);
        this.left.setBounds(bounds.left, bounds.top + borderWidth, bounds.left + borderWidth, bounds.bottom - borderWidth);
        this.top.setBounds(bounds.left + borderWidth, bounds.top, bounds.right - borderWidth, bounds.top + borderWidth);
        this.right.setBounds(bounds.right - borderWidth, bounds.top + borderWidth, bounds.right, bounds.bottom - borderWidth);
        this.bottom.setBounds(bounds.left + borderWidth, bounds.bottom - borderWidth, bounds.right - borderWidth, bounds.bottom);
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha)
    {
        this.topLeft.setAlpha(alpha);
        this.topRight.setAlpha(alpha);
        this.bottomRight.setAlpha(alpha);
        this.bottomLeft.setAlpha(alpha);
        this.left.setAlpha(alpha);
        this.top.setAlpha(alpha);
        this.right.setAlpha(alpha);
        this.bottom.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        this.topLeft.setColorFilter(cf);
        this.topRight.setColorFilter(cf);
        this.bottomRight.setColorFilter(cf);
        this.bottomLeft.setColorFilter(cf);
        this.left.setColorFilter(cf);
        this.top.setColorFilter(cf);
        this.right.setColorFilter(cf);
        this.bottom.setColorFilter(cf);
    }
}
