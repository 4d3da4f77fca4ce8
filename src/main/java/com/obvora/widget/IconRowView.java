/*
 * Builds a tappable row in which a full-size plain button gives the press and focus highlight. A
 * horizontal container drawn above it holds an optional name, a flexible spacer, an optional value
 * and a round icon. setName and setValue insert by child index and rely on the order name, spacer,
 * value, icon. setEnabled recolors the name and value as text and greys the icon with the
 * adapter's disabled filter.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;

public class IconRowView extends PaddedFrameLayout
{
    private final Button button;
    private final LinearLayout container;
    private final ImageView icon;
    private View nameView;
    private PlatformAdapter settings;
    private View valueView;
    
    public IconRowView(Context context, PlatformAdapter settings, boolean topSet, boolean bottomSet, float round)
    {
        super(context);

        // Assigned before createCircleBitmap is called below, since that method allocates its
        // output through settings.
        this.settings = settings;
        
        Bitmap bmp = settings.icons;
        Size sz = settings.iconSize;

        icon = new ImageView(context);
        // Crops the cell at column 1, row 2 of the same icon sheet that CheckBoxRowView.createIcon
        // cuts from.
        Bitmap enabled = Bitmap.createBitmap(bmp, sz.width, sz.height * 2, sz.width, sz.height);
        // 0x7FFFFFFF is a half-transparent white.
        icon.setImageBitmap(createCircleBitmap(enabled, 0x7FFFFFFF));

        button = new Button(context);
        button.setBackground(CheckBoxRowView.createBackground(topSet, bottomSet, round));

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);

        // Zero-size spacer with weight 1 that takes all spare width, keeping the name at the left
        // and the icon at the right edge.
        container.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));

        icon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f));
        container.addView(icon);

        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(button);

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container);
    }

    /**
     * Fills a circle with color, then draws the icon with DST_IN. This keeps circle pixels only
     * where the icon has alpha, scaled by that alpha, so the result is the icon's silhouette in
     * color, clipped to the circle. Center and radius both come from the width: a 32-pixel-wide
     * icon gets a circle at (16,16) with radius 16, and in a taller bitmap the part below that
     * square stays empty.
     */
    private Bitmap createCircleBitmap(Bitmap bmp, int color)
    {
        Bitmap output = settings.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        int w = bmp.getWidth();

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(color);
        canvas.drawCircle(w / 2, w / 2, w / 2, circlePaint);
        canvas.drawBitmap(bmp, 0, 0, paint);
        paint.setXfermode(null);
        return output;
    }
    
    public void setContentPadding(int left, int top, int right, int bottom)
    {
        container.setPadding(left, top, right, bottom);
    }

    public Button getButton()
    {
        return this.button;
    }

    public View getName()
    {
        return this.nameView;
    }

    public View getValue()
    {
        return this.valueView;
    }

    /**
     * The name and value must be TextViews or the casts throw ClassCastException. Enabled text is
     * white, with the value at alpha 0xAF. Disabled text is black, and the icon gets the disabled
     * filter. The super call comes last so the button's state and focusability follow.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        button.setEnabled(enabled);
        if(enabled)
        {
            icon.setColorFilter(null);
            if(this.nameView != null)
                ((TextView)this.nameView).setTextColor(Color.WHITE);
            if(this.valueView != null)
                ((TextView)this.valueView).setTextColor(0xAFFFFFFF);
        }
        else
        {
            icon.setColorFilter(PlatformAdapter.disabledFilter);
            if(this.nameView != null)
                ((TextView)this.nameView).setTextColor(Color.BLACK);
            if(this.valueView != null)
                ((TextView)this.valueView).setTextColor(Color.BLACK);
        }
        super.setEnabled(enabled);
    }

    /**
     * The name has weight 0, so the spacer after it keeps the spare width.
     */
    public void setName(View v)
    {
        if(this.nameView != null)
            container.removeViewAt(0);
        if(v != null)
        {
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            container.addView(v, 0);
        }
        this.nameView = v;
    }

    public void setValue(View v)
    {
        // The value goes after the spacer, which follows the name if there is one
        int idx = (this.nameView == null) ? 1 : 2;
        // With a name, the children are name, spacer, value, icon, so the old value sits at 2.
        // Adding or removing the name later keeps this in step, since the name always goes in or
        // out at index 0.
        if(this.valueView != null)
            container.removeViewAt(idx);
        if(v != null)
        {
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            container.addView(v, idx);
        }
        this.valueView = v;
    }
}
