package com.obvora.widget;

import android.content.Context;
import android.widget.ImageView;

class ItemIconView extends ImageView
{
    final RadioItemView owner;
    
    ItemIconView (RadioItemView owner, Context context)
    {
        super(context);
        this.owner = owner;
    }
    
    /**
     * Leaves out the superclass update, so this view's own state doesn't overwrite the shared
     * drawable that StateRadioButton drives.
     */
    protected void drawableStateChanged ()
    {
    }
}
