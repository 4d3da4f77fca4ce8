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
        // Every touch event is consumed, and ACTION_UP dismisses the dialog.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP of DPAD_CENTER or BACK dismisses. All key events are consumed.
        if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            this.dismiss();
        }
        return true;
    }
}
