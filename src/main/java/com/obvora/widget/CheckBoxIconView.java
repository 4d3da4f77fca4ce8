package com.obvora.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows the shared state drawable without changing it; only CheckBoxButtonView sets that
 * drawable's state.
 */
class CheckBoxIconView extends ImageView
{
    final CheckBoxRowView owner;
    
    CheckBoxIconView(CheckBoxRowView owner, Context context)
    {
        super(context);
        this.owner = owner;
    }

    // The icon's state is driven by the check box, not by this view
    @Override
    protected void drawableStateChanged()
    {
    }
}
