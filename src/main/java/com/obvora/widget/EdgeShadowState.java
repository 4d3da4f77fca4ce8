/*
 * Constant state for EdgeShadowDrawable. Its newDrawable returns the same owner instance each
 * time, and it reports no changing configurations.
 */
package com.obvora.widget;

import android.graphics.drawable.Drawable;

class EdgeShadowState extends Drawable.ConstantState
{
    final EdgeShadowDrawable owner;
    
    EdgeShadowState (EdgeShadowDrawable owner)
    {
        super();
        this.owner = owner;
    }
    
    public int getChangingConfigurations ()
    {
        return 0;
    }
    
    public Drawable newDrawable ()
    {
        return owner;
    }
}
