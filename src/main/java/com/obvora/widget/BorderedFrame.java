package com.obvora.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.widget.FrameLayout;
import com.obvora.display.PlatformAdapter;

public class BorderedFrame extends FrameLayout {
    public BorderedFrame(Context context, PlatformAdapter pa) {
        super(context);
        int popupBorder = pa.popupBorder;
        SlicedDrawable border = new SlicedDrawable(context.getResources(), pa.popupImage, 2 * popupBorder + 1);
        // Dark grey fill with alpha 0x7f, about half opaque.
        PaintDrawable fill = new PaintDrawable(0x7f303030);
        fill.setCornerRadius(popupBorder - 1);
        // The border is layered over the fill, which is inset by popupBorder + 1 on each side so
        // it stays inside the border.
        LayerDrawable allDrawables = new LayerDrawable(new Drawable[]{fill, border});
        allDrawables.setLayerInset(0, popupBorder + 1, popupBorder + 1, popupBorder + 1, popupBorder + 1);
        setBackground(allDrawables);
        // Content is padded by 2 * popupBorder to clear the border.
        setPadding(2 * popupBorder, 2 * popupBorder, 2 * popupBorder, 2 * popupBorder);
    }
}
