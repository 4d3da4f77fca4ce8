/*
 * Linear layout that pads its left and right sides equally before measuring, so its children are
 * measured within a narrower, centred band.
 */
package com.obvora.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class CenteredLinearLayout extends LinearLayout {
    private int maxWidth = -1;
    public CenteredLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (maxWidth != -1) {
            int padding = maxWidth < width ? (width - maxWidth) / 2 : 0;
            setPadding(padding, 0, padding, 0);
        } else {
            // With no maximum width the display height is the reference, and a third of the excess
            // pads each side: width 1920 and height 1080 give 280.
            int padding = metrics.heightPixels < width ? (width - metrics.heightPixels) / 3 : 0;
            setPadding(padding, 0, padding, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }
}
