/*
 * Check box that copies every change of its drawable state, checked included, into a state-list
 * drawable it does not display itself. A separate view showing that same drawable then follows
 * this box.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

class CheckBoxButtonView extends CheckBox
{
    final CheckBoxRowView owner;
    
    private final StateListDrawable stateDrawable;
    
    CheckBoxButtonView(CheckBoxRowView owner, Context context, StateListDrawable stateDrawable)
    {
        super(context);
        this.owner = owner;
        this.stateDrawable = stateDrawable;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // The drawable is updated after the super call, from the state this view reports at that
        // point.
        stateDrawable.setState(getDrawableState());
    }
}
