package com.obvora.base.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of ButtonGridView: a layout that can centre its content (setGravity).
 */
public class GridLayoutBase extends LinearLayout {
    public GridLayoutBase(Context context) {
        super(context);
    }
}
