/*
 * Dialog that applies a fixed set of system UI visibility flags to its decor view. show() displays
 * the window while it is unfocusable, applies the flags, then restores focusability; losing focus
 * makes the window unfocusable again, and gaining focus clears that and reapplies the flags.
 */
package com.obvora.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveDialog extends Dialog {
    private final int systemUiFlags;

    public ImmersiveDialog(Context context, int theme, int flags) {
        super(context, theme);
        systemUiFlags = flags;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        window.getDecorView().setSystemUiVisibility(systemUiFlags);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
