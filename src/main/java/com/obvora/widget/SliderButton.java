/*
 * Button that offers each key press to its owning row's slider first and falls back to normal
 * button handling when the slider declines it.
 */
package com.obvora.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Button;

class SliderButton extends Button
{
    final SliderRow owner;
    
    SliderButton (SliderRow owner, Context context)
    {
        super(context);
        this.owner = owner;
    }
    
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        return
            owner.slider.onKeyDown(keyCode, event) ||
            super.onKeyDown(keyCode, event);
    }
}
