package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class MessageDialogLayout extends LinearLayout
{
    final OptionsView owner;
    private final Dialog dialog;
    
    MessageDialogLayout(OptionsView owner, Context ctx, final Dialog dialog) {
        super(ctx);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On each size change, FLAG_FULLSCREEN of the owner's window flags is copied onto the
        // dialog window, set or cleared to match.
        if ((this.owner.screenMetrics.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
