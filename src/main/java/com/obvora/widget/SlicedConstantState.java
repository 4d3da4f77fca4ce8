/*
 * Constant state whose newDrawable returns the owning SlicedDrawable itself, so all drawables made
 * from it share its bounds, alpha and filter. It reports no changing configurations.
 */
package com.obvora.widget;

import android.graphics.drawable.Drawable;

class SlicedConstantState extends Drawable.ConstantState
{
    final SlicedDrawable owner;
    
    SlicedConstantState(SlicedDrawable owner)
    {
        this.owner = owner;
    }

    @Override
    public int getChangingConfigurations()
    {
        return 0;
    }

    @Override
    public Drawable newDrawable()
    {
        return owner;
    }
}
