package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvora.display.PlatformAdapter;

/**
 * Row of two icons around a {@link SliderView}, with a full-size button
 * behind it and optional buttons behind the icons.
 */
public class SliderRow extends PaddedFrameLayout
{
    private final LinearLayout row;
    private final ImageView leftIcon;
    private final ImageView rightIcon;
    /**
     * Package-visible so that SliderButton can forward keys to it.
     */
    final SliderView slider;
    private final PaddedFrameLayout leftHolder;
    private final PaddedFrameLayout rightHolder;
    private final Button mainButton;
    private Button leftButton;
    private Button rightButton;

    /**
     * Creates a new SliderRow with the given parameters. The
     * <code>leftIcon</code> is displayed at the left end of the row, and the
     * <code>rightIcon</code> is displayed at the right end.
     *
     * The <code>scrollView</code> is a {@link LockableScrollView} whose
     * scrolling will be locked temporarily if the user is sliding. The
     * <code>isFirst</code>, <code>isLast</code> and <code>radius</code>
     * parameters configure the background of the row's main button.
     */
    public SliderRow
    (
        Context context,
        PlatformAdapter pa,
        LockableScrollView scrollView,
        Bitmap leftIcon,
        Bitmap rightIcon,
        boolean isFirst,
        boolean isLast,
        float radius
    )
    {
        super(context);
        this.leftIcon = new ImageView(context);
        this.leftIcon.setImageBitmap(leftIcon);
        this.rightIcon = new ImageView(context);
        this.rightIcon.setImageBitmap(rightIcon);
        // A SliderButton passes D-pad keys to the slider first.
        mainButton = new SliderButton(this, context);
        mainButton.setBackground
        (
            CheckBoxRowView.createBackground(isFirst, isLast, radius)
        );
        // The side buttons exist from the start and follow setEnabled, but are shown only once
        // setSideButtonListener adds them.
        leftButton = new Button(context);
        leftButton.setBackground
        (
            CheckBoxRowView.createBackground(true, true, radius)
        );
        rightButton = new Button(context);
        rightButton.setBackground
        (
            CheckBoxRowView.createBackground(true, true, radius)
        );
        // The main button is the press target, so the whole row shows pressed while sliding.
        slider = new SliderView(context, mainButton, scrollView);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        leftHolder = new PaddedFrameLayout(context);
        leftHolder.addView(this.leftIcon);
        leftHolder.setLayoutParams
        (
            new LinearLayout.LayoutParams
            (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0
            )
        );
        row.addView(leftHolder);
        // Weight 1 gives the slider all the width left between the icon holders.
        row.addView
        (
            slider,
            new LinearLayout.LayoutParams
            (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
            )
        );
        rightHolder = new PaddedFrameLayout(context);
        rightHolder.addView(this.rightIcon);
        rightHolder.setLayoutParams
        (
            new LinearLayout.LayoutParams
            (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0
            )
        );
        row.addView(rightHolder);
        mainButton.setLayoutParams
        (
            new ViewGroup.LayoutParams
            (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        // Added before the row so the button sits behind it.
        super.addView(mainButton);
        row.setLayoutParams
        (
            new ViewGroup.LayoutParams
            (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        super.addView(row);
    }
    
    /**
     * Gets the full-size button behind the entire row.
     */
    public Button getButton ()
    {
        return mainButton;
    }

    /**
     * Get the leftmost button
     */
    public Button getLeftButton()
    {
    	return leftButton;
    }

    /**
     * Get the rightmost button
     */
    public Button getRightButton()
    {
    	return rightButton;
    }

    /**
     * Gets the current value of the {@link SliderView}.
     */
    public float getValue ()
    {
        return slider.getValue();
    }

    @Override
    public void setEnabled (boolean on)
    {
        // Every button and the slider are toggled. The icons get PlatformAdapter.disabledFilter only
        // when disabled.
        mainButton.setEnabled(on);
        slider.setEnabled(on);
        leftButton.setEnabled(on);
        rightButton.setEnabled(on);
        
        if (on)
        {
            leftIcon.setColorFilter(null);
            rightIcon.setColorFilter(null);
            super.setEnabled(true);
        }
        else
        {
            leftIcon.setColorFilter(PlatformAdapter.disabledFilter);
            rightIcon.setColorFilter(PlatformAdapter.disabledFilter);
            super.setEnabled(false);
        }
    }

    /**
     * Sets a {@link SlideListener} to be called on the slider value changes.
     */
    public void setOnSlideListener (SlideListener listener)
    {
        slider.setOnSlideListener(listener);
    }

    /**
     * Sets a {@link View.OnClickListener} on the left and right buttons and
     * adds them behind the side icons.
     */
    public void setSideButtonListener
    (
        View.OnClickListener listener
    )
    {
    	// Index 0 places each button behind its icon. Call this at most once: adding a button that
    	// already has a parent throws IllegalStateException.
    	leftButton.setOnClickListener(listener);
    	leftHolder.addView(leftButton, 0);
    	rightButton.setOnClickListener(listener);
    	rightHolder.addView(rightButton, 0);
    }

    /**
     * Changes the slider's value.
     */
    public void setValue (float value)
    {
        slider.setValue(value);
    }
}
