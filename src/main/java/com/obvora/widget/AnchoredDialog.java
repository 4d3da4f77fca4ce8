/*
 * A dialog laid over an anchor view: on start it takes the anchor's width, measures its height up
 * to the anchor's height, and puts its bottom edge on the anchor's bottom edge, while touches
 * outside it pass to the windows behind. Key handling dismisses it on a matching MENU, DPAD_UP or
 * BACK press that nothing else handled, and MENU and BACK are always reported as consumed.
 */
package com.obvora.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.obvora.display.PlatformAdapter;

public class AnchoredDialog extends Dialog {
    private final View  anchor;
    private View lastFocus;
    private PlatformAdapter settings;

    public AnchoredDialog(Context context, View container, int theme, PlatformAdapter pa) {
        super(context, theme);
        anchor = container;
        settings = pa;
    }

    public void alignToAnchor() {
        View popupView = getWindow().getDecorView();
        int widthSpec  = View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(anchor.getHeight(), View.MeasureSpec.AT_MOST);
        popupView.measure(widthSpec, heightSpec);
        int[] location = new int[2];
        // Screen coordinates are used normally; in multi-window mode the anchor's position inside
        // its own window is used instead.
        if (!settings.isMultiWindow()) {
            anchor.getLocationOnScreen(location);
        } else {
            anchor.getLocationInWindow(location);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = anchor.getWidth();
        params.height = popupView.getMeasuredHeight();
        params.x = location[0];
        // Bottom-aligns the dialog with the anchor: an anchor at y 500 that is 300 high, with a
        // measured height of 120, gives y = 680, so both end at 800.
        params.y = location[1] + anchor.getHeight() - params.height;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean processed = super.dispatchKeyEvent(event);
        if (!processed) {
            final View contentView = getWindow().getDecorView();
            View targetView = contentView == null ? null : contentView.findFocus();
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    lastFocus = targetView;
                    break;
                case KeyEvent.ACTION_UP:
                    // Dismisses only when the view focused at the last unhandled key-down is still
                    // the focused view at key-up.
                    if (lastFocus == targetView) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_MENU:
                            case KeyEvent.KEYCODE_DPAD_UP:
                            case KeyEvent.KEYCODE_BACK:
                                dismiss();
                                processed = true;
                                break;
                        }
                    }
                    break;
            }
        }
        return processed |
            (event.getKeyCode() == KeyEvent.KEYCODE_MENU) |
            (event.getKeyCode() == KeyEvent.KEYCODE_BACK);
    }

    @Override
    protected void onStart() {
        // Alignment reads the anchor's size and position, so the anchor must already be laid out
        // when the dialog is shown.
        alignToAnchor();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        View popupView = getWindow().getDecorView();
        popupView.invalidate();
    }
}
