/*
 * FrameLayout that stretches every visible child over the area inside its padding and passes its
 * enabled state on to its first child only.
 */
package com.obvora.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class PaddedFrameLayout extends FrameLayout
{
    public PaddedFrameLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Each child gets the same rectangle in local coordinates, whatever its measured size or
        // gravity. A 200-pixel-wide layout with 10 pixels of padding per side places children from
        // x 10 to 190.
        int count = getChildCount();
        int lPad = getPaddingLeft(), tPad = getPaddingTop();
        int rPad = right - left - getPaddingRight(), bPad = bottom - top - getPaddingBottom();
        for(int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if(child.getVisibility() != GONE)
                child.layout(lPad, tPad, rPad, bPad);
        }
    }

    /**
     * Disabling a child that holds focus leaves it focusable, so focus is not pulled off it;
     * re-enabling always makes it focusable.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if(getChildCount() > 0)
        {
            View child = getChildAt(0);
            child.setEnabled(enabled);
            if(child.hasFocus() && !enabled)
                return;
            child.setFocusable(enabled);
        }
    }
}
