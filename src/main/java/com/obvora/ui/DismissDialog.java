package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvora.widget.ImmersiveDialog;

class DismissDialog extends ImmersiveDialog
{
    final OptionsView owner;
    
    DismissDialog(OptionsView owner, Context context, int theme, int flags) {
        super(context, theme, flags);
        this.owner = owner;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event is consumed, and action 1 dismisses the dialog.
        if (event.getAction() == 1) {
            this.dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only action 1 with key code 23 or 4 dismisses. All key events are consumed.
        if (event.getAction() == 1 && (event.getKeyCode() == 23 || event.getKeyCode() == 4)) {
            this.dismiss();
        }
        return true;
    }
}
