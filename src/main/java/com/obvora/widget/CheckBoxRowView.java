/*
 * Builds a settings row whose whole area is a check box with no visible check mark, overlaid by a
 * horizontal container holding a name, an optional value and a state icon. The icon's drawable is
 * handed to CheckBoxButtonView, which copies the box's states into it, while CheckBoxIconView
 * ignores its own state changes. The icon therefore swaps between its selected and normal image as
 * the box is checked. The box's background gives the pressed and focused highlight. setNameViews
 * and setValue work by child index, keeping the name at 0, the value right after it and the icon
 * last.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;

public class CheckBoxRowView extends PaddedFrameLayout
{
    private final CheckBox checkBox;
    private final LinearLayout container;
    private final Context context;
    private final ImageView icon;
    private View nameView;
    private View valueView;

    public CheckBoxRowView(Context context, PlatformAdapter settings, boolean topSet, boolean bottomSet, float round)
    {
        // Takes the selected and normal icons from cells (2,2) and (3,2) of the adapter's icon
        // sheet.
        this(context, settings, createIcon(settings, 2, 2), createIcon(settings, 3, 2), topSet, bottomSet, round);
    }

    public CheckBoxRowView(Context context, PlatformAdapter settings, Bitmap iconSelected, Bitmap iconNormal, boolean topSet, boolean bottomSet, float round)
    {
        super(context);
        
        this.context = context;

        // The checked entry comes before the empty catch-all, so it is chosen whenever
        // state_checked is present.
        StateListDrawable iconDrawable = new StateListDrawable();
        iconDrawable.addState(new int[]{android.R.attr.state_checked}, settings.createDrawable(context.getResources(), iconSelected));
        iconDrawable.addState(new int[]{}, settings.createDrawable(context.getResources(), iconNormal));
        
        icon = new CheckBoxIconView(this, context);
        icon.setImageDrawable(iconDrawable);

        checkBox = new CheckBoxButtonView(this, context, iconDrawable);
        // A transparent button drawable hides the platform check mark; the icon in the container
        // shows the checked state instead.
        checkBox.setButtonDrawable(new PaintDrawable(Color.TRANSPARENT));
        checkBox.setBackground(createBackground(topSet, bottomSet, round));

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);

        container.addView(icon);

        // The box is the first child, so it lies under the container and is the child that
        // PaddedFrameLayout.setEnabled enables and makes focusable.
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(checkBox);

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container);
    }

    /**
     * Crops one icon-sized cell at zero-based column col and row row. With a 32×32 icon size, col
     * 3 and row 2 give the square starting at x 96, y 64. A cell outside the sheet makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap createIcon(PlatformAdapter settings, int col, int row)
    {
        Bitmap bmp = settings.icons;
        Size sz = settings.iconSize;
        return Bitmap.createBitmap(bmp, sz.width * col, sz.height * row, sz.width, sz.height);
    }

    /**
     * Gives half-transparent white when pressed, a fainter white when focused, and nothing
     * otherwise. The eight radii are x,y pairs going clockwise from the top-left corner, so the
     * first four round the top and the last four the bottom. For example, topSet true, bottomSet
     * false and round 8 give {8,8,8,8,0,0,0,0}.
     */
    public static StateListDrawable createBackground(boolean topSet, boolean bottomSet, float round)
    {
        float[] rounds = new float[8];
        for(int i = 0; i < 4; i++)
            rounds[i] = topSet ? round : 0f;
        for(int i = 4; i < 8; i++)
            rounds[i] = bottomSet ? round : 0f;
        
        StateListDrawable list = new StateListDrawable();
        PaintDrawable paintFocused = new PaintDrawable(0x5FFFFFFF);
        paintFocused.setCornerRadii(rounds);
        PaintDrawable paintPressed = new PaintDrawable(0x7FFFFFFF);
        paintPressed.setCornerRadii(rounds);
        list.addState(new int[]{android.R.attr.state_pressed}, paintPressed);
        list.addState(new int[]{android.R.attr.state_focused}, paintFocused);
        list.addState(new int[]{}, null);
        return list;
    }

    public void setContentPadding(int left, int top, int right, int bottom)
    {
        container.setPadding(left, top, right, bottom);
    }

    /**
     * Replaces the name at index 0, and null just removes it. Given a second view, both are
     * stacked vertically in a new LinearLayout, and that wrapper is what gets stored and returned
     * by getName. The name gets weight 1, so it takes all spare width and pushes the value and
     * icon to the right edge.
     */
    public void setNameViews(View nameView, View nameValue)
    {
        if(this.nameView != null)
            container.removeViewAt(0);
        if(nameView != null)
        {
            if(nameValue != null)
            {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(nameView);
                layout.addView(nameValue);
                nameView = layout;
            }
            nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            container.addView(nameView, 0);
        }
        this.nameView = nameView;
    }
    
    public CheckBox getCheckBox()
    {
        return this.checkBox;
    }
    
    public View getName()
    {
        return this.nameView;
    }

    public View getValue()
    {
        return this.valueView;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        checkBox.setEnabled(enabled);
        if(enabled)
        {
            // A ViewGroup name is treated as the wrapper built by setNameViews. Its first child
            // must be a TextView or the cast throws ClassCastException. The value view is not
            // recolored.
            if(nameView instanceof TextView)
                ((TextView)nameView).setTextColor(Color.WHITE);
            else if(nameView instanceof ViewGroup)
                ((TextView)((ViewGroup)nameView).getChildAt(0)).setTextColor(Color.WHITE);
            icon.setColorFilter(null);
        }
        else
        {
            if(nameView instanceof TextView)
                ((TextView)nameView).setTextColor(Color.BLACK);
            else if(nameView instanceof ViewGroup)
                ((TextView)((ViewGroup)nameView).getChildAt(0)).setTextColor(Color.BLACK);
            icon.setColorFilter(PlatformAdapter.disabledFilter);
        }
        // Called last so PaddedFrameLayout re-applies the state to the check box and updates its
        // focusability.
        super.setEnabled(enabled);
    }

    public void setValue(View v)
    {
        // The same index is used to find the old value and to place the new one. For example, with
        // a name set, index 1 is replaced and the icon stays last.
        int idx = (this.nameView == null) ? 0 : 1;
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
