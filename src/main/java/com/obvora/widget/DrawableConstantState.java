/*
 * Constant state whose newDrawable returns the very DividerDrawable it was built with, not a copy,
 * so every drawable obtained through it is that one instance. It reports no changing
 * configurations.
 */
package com.obvora.widget;

import android.graphics.drawable.Drawable;

class DrawableConstantState extends Drawable.ConstantState
{
    final DividerDrawable drawable;
    
    DrawableConstantState(DividerDrawable drawable)
    {
        this.drawable = drawable;
    }

    @Override
    public int getChangingConfigurations()
    {
        return 0;
    }

    @Override
    public Drawable newDrawable()
    {
        return drawable;
    }
}
