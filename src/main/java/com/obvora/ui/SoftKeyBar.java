/*
 * Stacks a rounded header above a content frame in a vertical layout, with circular icon buttons.
 * The header is a ButtonRow, inside a translucent ring frame, inside a padded strip. The row holds
 * a weighted label, with primary buttons inserted at the left and spacers appended at the right.
 * Each icon is a tile cut from the theme's sheet and masked to a circle twice, once dark and once
 * white, and both go to a ButtonStateDrawable. Clicks without their own listener go through
 * onClick to the ItemCallback. setContent links D-pad focus once buttons exist, and Back and Menu
 * drive the primary button before the IME.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;
import com.obvora.widget.ButtonStateDrawable;
import com.obvora.widget.CenteredLinearLayout;
import com.obvora.widget.EllipsizingTextView;
import com.obvora.widget.ItemCallback;
import com.obvora.widget.PaddedFrameLayout;

public class SoftKeyBar extends CenteredLinearLayout implements OnClickListener {

	private ItemCallback commandListener;
	private FrameLayout contentFrame;
	private PlatformAdapter theme;

	/**
	 * Package-private so ButtonRow can press and click it when a touch lands on empty row space.
	 */
	Button primaryButton;

	private Button secondaryButton;
	private LinearLayout buttonRow;

	public SoftKeyBar(Context context, PlatformAdapter theme, String text) {
		this(context, theme, text, text);
	}

	public SoftKeyBar(Context context, PlatformAdapter theme, String text, String textL) {
		super(context);
		this.theme = theme;

		setFocusable(true);
		setFocusableInTouchMode(true);

		setOrientation(VERTICAL);

		FrameLayout shadowStrip = new FrameLayout(context);
		// Cell spacing on the sides and top separates the ring frame from the bar's edges.
		shadowStrip.setPadding(theme.cellSpacing.width, theme.cellSpacing.height, theme.cellSpacing.width, 0);

		// Ring frame behind the button row. Its corner radius is half the icon width, and its band
		// is theme.panelMargin thick.
		FrameLayout buttonRowShadow = createRoundBackground(context, theme.iconSize.width / 2, theme.panelMargin);

		// A ButtonRow turns touches that miss every button into presses of primaryButton.
		buttonRow = new ButtonRow(this, context);
		buttonRow.setOrientation(HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);

		if (theme.overscan)
			buttonRow.setPadding(theme.horizontalPadding, theme.verticalPadding, theme.horizontalPadding, 0);

		// Rounded background with a square bottom-right corner
		float radius = theme.iconSize.width / 2;
		// The radii come in x/y pairs, in the order top-left, top-right, bottom-right,
		// bottom-left.
		float[] radii = new float[] {radius, radius, radius, radius, 0, 0, radius, radius};
		// As an ARGB colour, Integer.MAX_VALUE is 0x7fffffff: white at alpha 0x7f, about half
		// opaque.
		PaintDrawable myDrawable = new PaintDrawable(Integer.MAX_VALUE);
		myDrawable.setCornerRadii(radii);

		 buttonRow.setBackground(myDrawable);

		EllipsizingTextView labelView = new EllipsizingTextView(context);
		// Black at alpha 0xaf, so the label is dark but slightly translucent.
		labelView.setTextColor(0xaf000000);
		// The text size is given in raw pixels and taken from the theme's labelTextSize.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.labelTextSize);
		labelView.setTexts(text, textL);
		labelView.setTypeface(Typeface.DEFAULT);
		labelView.setGravity(Gravity.CENTER);

		// Weight 1 lets the label fill the space the zero-weight buttons and spacers leave.
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		buttonRow.addView(labelView, buttonLayoutParams);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		buttonRow.setLayoutParams(layoutParams);

		// The nesting is strip, then ring frame, then row, so the ring's band shows around the
		// row.
		buttonRowShadow.addView(buttonRow);
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		buttonRowShadow.setLayoutParams(params);
		shadowStrip.addView(buttonRowShadow);

		addView(shadowStrip);

		contentFrame = new FrameLayout(context);
		// When overscan is set, the next call replaces all four padding values, including
		// this left inset.
		contentFrame.setPadding(theme.iconSize.width, 0, 0, 0);

		if (theme.overscan)
			contentFrame.setPadding(theme.horizontalPadding, 0, theme.horizontalPadding, theme.verticalPadding);

		addView(contentFrame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Draws a filled circle in maskColor, then draws the source over it with DST_IN. That keeps
	 * the circle's colour only where the source has alpha, scaled by that alpha, so the result is
	 * the icon's silhouette in maskColor clipped to the circle. The width sets both the diameter
	 * and the centre; for example, width 48 gives centre (24, 24) and radius 24.
	 */
	private Bitmap circleMask(Bitmap source, int maskColor) {
		Bitmap maskedBitmap = theme.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(maskedBitmap);

		// Paint for masking the circle
		final Paint maskingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		int radius = source.getWidth();

		// Draw the circle filled with the mask color
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Style.FILL_AND_STROKE);
		circlePaint.setColor(maskColor);
		canvas.drawCircle(radius / 2, radius / 2, radius / 2, circlePaint);

		// Draw the source bitmap using DST_IN for masking
		canvas.drawBitmap(source, 0, 0, maskingPaint);

		// Reset the Xfermode to avoid affecting subsequent drawings
		maskingPaint.setXfermode(null);

		return maskedBitmap;
	}

	/**
	 * Wraps an empty view of the given size in the same PaddedFrameLayout used for buttons, so a
	 * spacer takes the same room as a button.
	 */
	private ViewGroup createSpacer(Context context, Size dimensions) {
		PaddedFrameLayout frame = new PaddedFrameLayout(context);
		View spacer = new View(context);
		spacer.setLayoutParams(new FrameLayout.LayoutParams(dimensions.width, dimensions.height));
		frame.addView(spacer);

		return frame;
	}

	/**
	 * The tile is taken at offset id - firstId in a sheet six tiles wide; for example, an offset
	 * of 7 gives col 1 and row 1.
	 */
	private ViewGroup createButton(Context context, String label, Bitmap iconSheet, Size iconSize, int id,
			int firstId, View.OnClickListener listener) {
		int selColor = 0xaf000000;
		int deselColor = 0xffffffff;
		int col = (id - firstId) % 6;
		int row = (id - firstId)/ 6;
		Bitmap someBitmap = Bitmap.createBitmap(iconSheet, col * iconSize.width,
				row * iconSize.height, iconSize.width, iconSize.height);
		// The dark-masked copy is passed as ButtonStateDrawable's first bitmap and the white copy
		// as the other two.
		Bitmap selectedBitmap = circleMask(someBitmap, selColor);
		Bitmap deselectedBitmap = circleMask(someBitmap, deselColor);
		ButtonStateDrawable formatBackgrounds = new ButtonStateDrawable(theme, selectedBitmap, deselectedBitmap, deselectedBitmap);
		PaddedFrameLayout frame = new PaddedFrameLayout(context);

		Button button = new Button(context);
		button.setFocusable(true);
		button.setFocusableInTouchMode(false);
		button.setBackground(formatBackgrounds);
		button.setId(id);
		button.setOnClickListener(listener);

		button.setSingleLine(false);
		button.setText(label);

		// The button is exactly one icon tile in size, and its text is drawn over that area.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconSize.width, iconSize.height);
		button.setLayoutParams(layoutParams);

		// The button is the frame's only child, at index 0, which addPrimaryButton's cast relies
		// on.
		frame.addView(button);

		return frame;
	}

	/**
	 * Builds a frame whose background is a rounded ring. The inner hole is inset by stroke on
	 * every side, and its radii are radius - stroke, so the band stays stroke thick around the
	 * curves. Indices 4 and 5 are the bottom-right pair, which is squared on both outlines. For
	 * example, radius 24 and stroke 4 give an inner radius of 20.
	 */
	public static FrameLayout createRoundBackground(Context context, float radius, int stroke) {
		float[] outerRadii = new float[8];
		float[] innerRadii = new float[8];

		for (int i = 0; i < outerRadii.length; i++) {
			outerRadii[i] = radius;
			innerRadii[i] = radius - stroke;
		}

		outerRadii[4] = outerRadii[5] = 0;
		innerRadii[4] = innerRadii[5] = 0;

		// RoundRectShape reads this RectF as left, top, right and bottom insets of the inner hole,
		// not as a rectangle.
		RectF rect = new RectF(stroke, stroke, stroke, stroke);

		RoundRectShape roundRectShape = new RoundRectShape(outerRadii, rect, innerRadii);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		// White at alpha 0x40, a faint translucent band.
		shapeDrawable.getPaint().setColor(0x40ffffff);

		FrameLayout frame = new FrameLayout(context);
		frame.setBackground(shapeDrawable);

		return frame;
	}

	public Button addPrimaryButton(Context context, String label, int id, int firstId, View.OnClickListener listener) {
		if (listener == null)
			listener = SoftKeyBar.this;

		ViewGroup buttonHolderView = createButton(context, label, theme.icons, theme.iconSize, id, firstId, listener);
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0);
		// Index 0 places the button left of the label; each later call puts the newer one further
		// left, and primaryButton then points to it.
		buttonRow.addView(buttonHolderView, 0, buttonLayoutParams);
		primaryButton = (Button) buttonHolderView.getChildAt(0);

		return primaryButton;
	}

	public void addSpacer(Context context) {
		ViewGroup spacerHolderView = createSpacer(context, theme.iconSize);
		// Zero weight keeps the spacer at its icon-sized width, so the label absorbs any slack.
		spacerHolderView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0));
		buttonRow.addView(spacerHolderView);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean rc = true;
		int action = event.getAction();
		int key = event.getKeyCode();

		// Back is intercepted only while a primary button exists. ACTION_DOWN shows the pressed
		// state while the key is held, and ACTION_UP releases it and clicks.
		if ((key == KeyEvent.KEYCODE_BACK) && (primaryButton != null)) {
			if (action == KeyEvent.ACTION_DOWN) {
				primaryButton.setPressed(true);
			} else if (action == KeyEvent.ACTION_UP) {
				primaryButton.setPressed(false);
				primaryButton.performClick();
			}
		} else if (key == KeyEvent.KEYCODE_MENU) {
			// Menu's ACTION_DOWN is consumed too, but focus moves only when the key is released.
			if (action == KeyEvent.ACTION_UP) {
				if (primaryButton != null)
					primaryButton.requestFocus();
				else if (secondaryButton != null)
					secondaryButton.requestFocus();
			}
		} else {
			// Any other key goes on through pre-IME dispatch, and that result is returned.
			rc = super.dispatchKeyEventPreIme(event);
		}

		return rc;
	}

	@Override
	public void onClick(View v) {
		if (commandListener != null)
			commandListener.onItemChanged(v.getId(), v);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// contentFrame.requestFocus returns false when nothing inside it can take focus; only
			// then does focus go to the primary button.
			if ((contentFrame == null ? true : !contentFrame.requestFocus()) &&
					(primaryButton != null)) {
				primaryButton.requestFocus();
			}
		}
	}

	public void setCommandListener(ItemCallback listener) {
		commandListener = listener;
	}

	/**
	 * Keeps left, right and down focus on the content itself, so the D-pad leaves it only upward,
	 * to a button, and the button's down move returns here. Buttons added after this call are not
	 * linked.
	 */
	public void setContent(View content) {
		contentFrame.addView(content);
		int id = content.getId();
		content.setNextFocusLeftId(id);
		content.setNextFocusRightId(id);
		content.setNextFocusDownId(id);

		if (primaryButton != null) {
			content.setNextFocusUpId(primaryButton.getId());
			primaryButton.setNextFocusDownId(id);
		} else if (secondaryButton != null)
			content.setNextFocusUpId(secondaryButton.getId());

		if (secondaryButton != null)
			secondaryButton.setNextFocusDownId(id);
	}

}
