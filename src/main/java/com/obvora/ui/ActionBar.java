/*
 * Stacks a header row above a content frame in a vertical layout. The constructor builds the row
 * with a centred, weighted title label. addPrimaryButton inserts icon buttons to the label's left
 * and addSecondaryButton appends them to its right. Each button's icon is a tile cut from the
 * theme's icon sheet. Clicks go to the caller's listener, or by default to onClick, which forwards
 * the button id to the ItemCallback set through setCommandListener. setContent wires D-pad focus
 * between the content and the buttons that exist when it runs, so call it after adding buttons.
 * Back and Menu keys are caught before the IME and drive the primary button.
 */
package com.obvora.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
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
import com.obvora.widget.DividerDrawable;
import com.obvora.widget.EdgeShadowDrawable;
import com.obvora.widget.EllipsizingTextView;
import com.obvora.widget.ItemCallback;

// Title bar with optional buttons, placed above a content frame.
@SuppressLint("NewApi")
public class ActionBar extends LinearLayout implements OnClickListener {

	/**
	 * Receives the id and view of clicked buttons that were added without their own listener;
	 * while null, those clicks do nothing.
	 */
	private ItemCallback commandListener;
	/**
	 * Holds the title label in the middle, primary buttons inserted at index 0 and secondary
	 * buttons appended at the end.
	 */
	private LinearLayout buttonRow;
	private FrameLayout contentFrame;
	private PlatformAdapter theme;
	/**
	 * Set by addPrimaryButton to the most recently added primary button; key handling, focus
	 * recovery and setContent all check it for null.
	 */
	private Button primaryButton;
	/**
	 * Only the last secondary button added is kept here; earlier ones stay in the row but are no
	 * longer referenced.
	 */
	private Button secondaryButton;

	/**
	 * Passes the same string as both label texts.
	 */
	public ActionBar(Context context, PlatformAdapter theme, String text) {
		this(context, theme, text, text);
	}

	public ActionBar(Context context, PlatformAdapter theme, String text, String textL) {
		super(context);
		this.theme = theme;

		// Also focusable in touch mode, so onFocusChanged can hand focus on to the content or the
		// primary button.
		setFocusable(true);
		setFocusableInTouchMode(true);

		setOrientation(VERTICAL);

		buttonRow = new LinearLayout(context);
		buttonRow.setOrientation(HORIZONTAL);
		buttonRow.setGravity(Gravity.CENTER);

		// With overscan, the row takes the side and top insets, and contentFrame adds the bottom
		// one.
		if (theme.overscan)
			buttonRow.setPadding(theme.horizontalPadding, theme.verticalPadding, theme.horizontalPadding, 0);

		DividerDrawable dividerDrawable = new DividerDrawable(10, true, false);
		PaintDrawable paintDrawable = new PaintDrawable(theme.shadowColor);
		// LayerDrawable paints its layers in array order, so the divider is drawn over the solid
		// shadow-colour fill.
		LayerDrawable myDrawable = new LayerDrawable(new Drawable[] {paintDrawable, dividerDrawable});
		buttonRow.setBackground(myDrawable);

		EllipsizingTextView labelView = new EllipsizingTextView(context);
		labelView.setTextColor(Color.WHITE);
		// The text size is in raw pixels, taken from titleTextSize.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.titleTextSize);
		labelView.setTexts(text, textL);
		labelView.setTypeface(Typeface.DEFAULT);
		labelView.setGravity(Gravity.CENTER);

		// Weight 1 gives the label all width left over by the zero-weight buttons, which pushes
		// the buttons to the row's ends.
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		buttonRow.addView(labelView, buttonLayoutParams);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Full width, with height wrapping the tallest child in the row.
		buttonRow.setLayoutParams(layoutParams);

		addView(buttonRow);

		contentFrame = new FrameLayout(context);

		// Content padding applies only when overscan is set.
		if (theme.overscan)
			contentFrame.setPadding(theme.horizontalPadding, 0, theme.horizontalPadding, theme.verticalPadding);

		// A top-to-bottom edge shadow, 4 scaled units tall, drawn as a foreground so it sits over
		// the content at alpha 192 of 255.
		EdgeShadowDrawable bottomDrawable = new EdgeShadowDrawable(theme.scaleValue(4), GradientDrawable.Orientation.TOP_BOTTOM);
		bottomDrawable.setAlpha(192);
		contentFrame.setForeground(bottomDrawable);

		addView(contentFrame, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}
	/**
	 * Builds one button cell: a ChoiceCell frame holding a full-size Button with a vertical holder
	 * on top that carries the icon. The icon is the tile at offset id - firstId in a sheet six
	 * tiles wide. For example, id - firstId = 8 gives col 2 and row 1, so the crop starts at (2 *
	 * width, 1 * height).
	 */
	private ViewGroup createButton(Context context, String label, Bitmap iconSheet, Size iconSize, int id,
			int firstId, View.OnClickListener listener) {
		int iconInset = theme.scaleValue(4);
		int textInset = theme.scaleValue(4);
		ButtonStateDrawable formatBackgrounds = new ButtonStateDrawable(theme, 0, 0x5fffffff, Integer.MAX_VALUE);
		ChoiceCell cell = new ChoiceCell(context);
		cell.setPadding(iconInset, iconInset, iconInset, iconInset);
		// The button takes focus from keys and the D-pad, but a touch does not move focus to it.
		cell.button.setFocusable(true);
		cell.button.setFocusableInTouchMode(false);
		cell.button.setBackground(formatBackgrounds);
		cell.button.setId(id);
		cell.button.setOnClickListener(listener);
		cell.button.setSingleLine(false);
		cell.button.setText(label);

		LinearLayout textHolderView = new LinearLayout(context);
		textHolderView.setPadding(textInset, textInset, textInset, textInset);
		textHolderView.setOrientation(LinearLayout.VERTICAL);
		textHolderView.setGravity(Gravity.CENTER_HORIZONTAL);

		int col = (id - firstId) % 6;
		int row = (id - firstId)/ 6;
		cell.icon.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// Bitmap.createBitmap throws IllegalArgumentException when the tile reaches past the
		// sheet's edges, so id - firstId must land inside the sheet.
		Bitmap someBitmap = Bitmap.createBitmap(iconSheet, col * iconSize.width,
				row * iconSize.height, iconSize.width, iconSize.height);
		cell.icon.setImageBitmap(someBitmap);

		textHolderView.addView(cell.icon);

		cell.button.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The Button is added before the icon holder, which makes it child 0, the index the add
		// methods cast. The holder is drawn on top of it.
		cell.addView(cell.button);
		textHolderView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		cell.addView(textHolderView);

		return cell;
	}

	public Button addPrimaryButton(Context context, String label, int id, int firstId, View.OnClickListener listener) {
		// With no listener given, clicks go through onClick to commandListener.
		if (listener == null)
			listener = ActionBar.this;

		ViewGroup buttonHolderView = createButton(context, label, theme.icons, theme.iconSize, id, firstId, listener);
		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0);
		// Index 0 puts the cell left of the label; each later call puts the newer button further
		// left.
		buttonRow.addView(buttonHolderView, 0, buttonLayoutParams);
		primaryButton = (Button) buttonHolderView.getChildAt(0);

		return primaryButton;
	}

	public Button addSecondaryButton(Context context, String label, int id, int firstId, View.OnClickListener listener) {
		if (listener == null)
			listener = ActionBar.this;

		ViewGroup buttonHolderView = createButton(context, label, theme.icons, theme.iconSize, id, firstId, listener);

		// When a secondary button already exists, the new cell drops its left padding so
		// neighbouring cells don't double the gap.
		if (secondaryButton != null)
			buttonHolderView.setPadding(0, buttonHolderView.getPaddingTop(), buttonHolderView.getPaddingRight(),
					buttonHolderView.getPaddingBottom());

		LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0);
		// Appended after the label and after any earlier secondary buttons.
		buttonRow.addView(buttonHolderView, buttonLayoutParams);
		secondaryButton = (Button) buttonHolderView.getChildAt(0);

		return secondaryButton;
	}

	/**
	 * Back presses and clicks the primary button. Menu release focuses the primary button, or else
	 * the secondary one. Both are consumed; other keys go on through pre-IME dispatch.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean rc = true;
		int action = event.getAction();
		int key = event.getKeyCode();

		// Back is intercepted only while a primary button exists; otherwise it reaches super.
		// ACTION_DOWN shows the pressed state while the key is held, and ACTION_UP releases it and
		// clicks.
		if ((key == KeyEvent.KEYCODE_BACK) && (primaryButton != null)) {
			if (action == KeyEvent.ACTION_DOWN) {
				primaryButton.setPressed(true);
			} else if (action == KeyEvent.ACTION_UP) {
				primaryButton.setPressed(false);
				primaryButton.performClick();
			}
		} else if (key == KeyEvent.KEYCODE_MENU) {
			// Menu's ACTION_DOWN is also consumed, but nothing happens until the key is released.
			if (action == KeyEvent.ACTION_UP) {
				if (primaryButton != null)
					primaryButton.requestFocus();
				else if (secondaryButton != null)
					secondaryButton.requestFocus();
			}
		} else {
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
			// contentFrame.requestFocus returns false when no view inside it can take focus; only
			// then does focus fall back to the primary button.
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
	 * Keeps left, right and down focus on the content itself, so the D-pad can only leave it
	 * upward, to the primary button or, if there is none, the secondary button. The buttons' down
	 * moves return to the content. Buttons added after this call are not linked.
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
