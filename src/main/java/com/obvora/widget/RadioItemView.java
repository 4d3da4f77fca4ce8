package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;

/**
 * Row view with a radio button background, a checked-state icon and
 * optional content.
 */
public class RadioItemView extends PaddedFrameLayout
{
    private final ImageView iconView;
    private final RadioButton radioButton;
    private final LinearLayout row;
    private final Context context;
    private boolean iconFirst;
    private View content;
    private ImageView icon;

    /**
     * Creates a new RadioItemView with the given <code>context</code> and
     * <code>pa</code>. The <code>isFirst</code>, <code>isLast</code> and
     * <code>radius</code> parameters configure the row's background.
     */
    public RadioItemView
    (
        Context context,
        PlatformAdapter pa,
        boolean isFirst,
        boolean isLast,
        float radius
    )
    {
        this(context, pa, isFirst, isLast, radius, true);
    }

    /**
     * Same as
     * {@link #RadioItemView(Context, PlatformAdapter, boolean, boolean, float)},
     * but with added <code>iconFirst</code> parameter indicating whether the
     * content and icon go at the start of the row, before the radio
     * indicator (it defaults to true).
     */
    public RadioItemView
    (
        Context context,
        PlatformAdapter pa,
        boolean isFirst,
        boolean isLast,
        float radius,
        boolean iconFirst
    )
    {
        super(context);
        this.context = context;
        this.iconFirst = iconFirst;
        Bitmap bitmap = pa.icons;
        Size size = pa.iconSize;
        // One StateListDrawable serves both the icon view and the radio button. The button pushes
        // its drawable state into it, so the icon follows the checked state.
        StateListDrawable d = new StateListDrawable();
        // Each image is one size.width by size.height cell of pa.icons; the checked one is column
        // 5, row 2. With 32 by 32 cells the cut starts at (160, 64).
        d.addState(new int[]{android.R.attr.state_checked},
                   pa.createDrawable(context.getResources(),
                        Bitmap.createBitmap
                        (
                            bitmap,
                            5 * size.width,
                            2 * size.height,
                            size.width,
                            size.height
                        ))
            );
        // The empty state set matches any state, so it must stay after the checked entry; the
        // first matching entry wins.
        d.addState(new int[0],
                   pa.createDrawable(context.getResources(),
                        Bitmap.createBitmap
                        (
                            bitmap,
                            4 * size.width,
                            2 * size.height,
                            size.width,
                            size.height
                        ))
            );
        // ItemIconView ignores its own state changes, leaving the shared drawable to the radio
        // button.
        iconView = new ItemIconView(this, context);
        iconView.setImageDrawable(d);
        LinearLayout.LayoutParams lParams;
        ViewGroup.LayoutParams vParams;
        radioButton = new StateRadioButton(this, context, d);
        // A fully transparent drawable replaces the stock radio indicator, so only the background
        // and the icon view show.
        radioButton.setButtonDrawable(new PaintDrawable(0));
        radioButton.setBackground
        (
            CheckBoxRowView.createBackground(isFirst, isLast, radius)
        );
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        
        // The weighted spacer pushes the indicator icon to the end of the row. Content and icon
        // added at index 0 then land before it.
        if (iconFirst)
        {
            row.addView
            (
                new View(context),
                new LinearLayout.LayoutParams(0, 0, 1)
            );
        }
        
        lParams = new LinearLayout.LayoutParams
        (
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            0
        );
        iconView.setLayoutParams(lParams);
        row.addView(iconView);
        vParams = new ViewGroup.LayoutParams
        (
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        radioButton.setLayoutParams(vParams);
        // The radio button goes in first so it fills the frame behind the row, which is drawn on
        // top.
        super.addView(radioButton);
        vParams = new ViewGroup.LayoutParams
        (
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        row.setLayoutParams(vParams);
        super.addView(row);
    }
    
    /**
     * Applies the padding to the content row
     */
    public void setRowPadding(int left, int top, int right, int bottom)
    {
    	row.setPadding(left, top, right, bottom);
    }

    /**
     * Sets the content shown in the row. If <code>second</code> is not null,
     * it is stacked below <code>view</code>. The content goes at the start of
     * the row if <code>iconFirst</code> is true, or at the end otherwise.
     */
    public void setContent(View view, View second)
    {
        // The old content is always removed. A null view leaves no content, and second is ignored
        // without a view.
        View tmp = null;
        if (content != null)
            row.removeView(content);

        if (view != null)
        {
        	if (second != null)
	        {
	        	// A pair of views is wrapped in a vertical layout. setEnabled colours the first
	        	// child of this layout when it is a TextView.
	        	LinearLayout ll = new LinearLayout(context);
	        	ll.setOrientation(LinearLayout.VERTICAL);
	        	ll.addView(view);
	        	ll.addView(second);
	        	tmp = ll;
	        }
        	else
        	{
        		tmp = view;
        	}
        	
            tmp.setLayoutParams(new LinearLayout.LayoutParams
            (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0
            ));
            
            // Index 0 puts it ahead of the spacer and of anything added earlier at index 0.
            if (iconFirst)
                row.addView(tmp, 0);
            else
                row.addView(tmp);
        }
        
        content = tmp;
    }

    /**
     * Gets this view's {@link RadioButton}.
     */
    public RadioButton getRadioButton ()
    {
        return radioButton;
    }

    @Override
    public void setEnabled (boolean on)
    {
        radioButton.setEnabled(on);
        
        // Enabled content text is white and disabled text is black. The indicator icon gets
        // PlatformAdapter.disabledFilter only when disabled.
        if (on)
        {
            // Content of any other type is left uncolored.
            if (content instanceof TextView)
                ((TextView) content).setTextColor(0xFFFFFFFF);
            else if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof TextView)
            {
            	((TextView)((ViewGroup)content).getChildAt(0)).
            		setTextColor(0xFFFFFFFF);
            }
            iconView.setColorFilter(null);
        }
        else
        {
            if (content instanceof TextView)
                ((TextView) content).setTextColor(0xFF000000);
            else if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof TextView)
            {
            	((TextView)((ViewGroup)content).getChildAt(0)).
            		setTextColor(0xFF000000);
            }

            iconView.setColorFilter(PlatformAdapter.disabledFilter);
        }
        
        super.setEnabled(on);
    }

    /**
     * Sets the view's icon.
     */
    public void setIcon (ImageView icon)
    {
        // The previous icon is removed first, and null just clears it. Placement follows the same
        // rule as setContent.
        if (this.icon != null)
            row.removeView(this.icon);

        if (icon != null)
        {
            icon.setLayoutParams(new LinearLayout.LayoutParams
            (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0
            ));
            
            if (iconFirst)
                row.addView(icon, 0);
            else
                row.addView(icon);
        }
        
        this.icon = icon;
    }
}
