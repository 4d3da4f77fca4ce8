/*
 * Radio button that copies its drawable state into a StateListDrawable shared with RadioItemView's
 * icon view, so the icon switches with this button's checked state.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.RadioButton;

class StateRadioButton extends RadioButton
{
    final RadioItemView owner;
    private final StateListDrawable stateDrawable;
    
    StateRadioButton
    (
        RadioItemView owner,
        Context context,
        StateListDrawable stateDrawable
    )
    {
        super(context);
        this.owner = owner;
        this.stateDrawable = stateDrawable;
    }
    
    protected void drawableStateChanged ()
    {
        super.drawableStateChanged();
        stateDrawable.setState(getDrawableState());
    }
}
