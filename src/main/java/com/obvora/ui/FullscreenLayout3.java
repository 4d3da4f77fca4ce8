package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

class FullscreenLayout3 extends LinearLayout
{
    final OptionsView owner;
    private final Dialog dialog;
    
    FullscreenLayout3(OptionsView owner, Context ctx, final Dialog dialog) {
        super(ctx);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On each size change, bit 0x400 of the owner's window flags is copied onto the dialog
        // window, set or cleared to match.
        if ((this.owner.screenMetrics.window.getAttributes().flags & 0x400) == 0) {
            this.dialog.getWindow().clearFlags(0x400);
        } else {
            this.dialog.getWindow().setFlags(0x400, 0x400);
        }
    }
}
