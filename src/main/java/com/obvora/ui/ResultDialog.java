/*
 * Shows a title and a row of buttons in a bordered, centred frame and reports one integer result
 * to the owning GameView when dismissed. A button click stores its id; the back key, the centre
 * key when there are no buttons, or a short tap no view handles store the default result if none
 * is set. ResultDismissListener reads result on dismiss, and dismissLocked, shared with it and
 * ClearBusyFlagTask, blocks input just after showing.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.widget.BorderedFrame;
import com.obvora.widget.ImmersiveDialog;
import com.obvora.display.PlatformAdapter;

public class ResultDialog extends ImmersiveDialog implements View.OnClickListener {
	private final TextView titleView;
	private final LinearLayout buttonRow;
	/**
	 * Result used when the user dismisses without a button; while it stays -100 nothing is
	 * reported.
	 */
	private int defaultResult;
	/**
	 * True while input is blocked after showing, and again once the dismiss listener has run.
	 */
	boolean dismissLocked;
	// -100 means no result has been chosen yet.
	int result;
	final GameView owner;
	final PlatformAdapter config;
	
	public ResultDialog(Context context, int theme, GameView owner) {
		// Starts with the host window's system UI visibility so the dialog matches it.
		super(context, theme, owner.app.window.getDecorView().getSystemUiVisibility());
		this.owner = owner;
		config = owner.app; 
		
		defaultResult = -100;
		result = -100;

		final int padding = config.scaleValue(10);
		
		LinearLayout root = new LinearLayout(config.activity);
		root.setOrientation(LinearLayout.VERTICAL);
		
		titleView = new TextView(config.activity);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.labelTextSize);
		titleView.setTypeface(Typeface.DEFAULT);
		titleView.setPadding(padding, padding, padding, padding);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackground(new PaintDrawable(android.graphics.Color.TRANSPARENT));
		root.addView(titleView);

		buttonRow = new LinearLayout(config.activity);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(buttonRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		BorderedFrame viewPort = new BorderedFrame(config.activity, config);
		viewPort.addView(root);
		viewPort.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout rootView = new DialogRootLayout(this, config.activity);
		
		rootView.setGravity(Gravity.CENTER);
		rootView.addView(viewPort);
		
		setContentView(rootView);
		setOnDismissListener(new ResultDismissListener(this, viewPort));
	}

	public void setDefaultResult(int result) {
		defaultResult = result;
	}
	
	// Input is ignored for the first 300 ms; a positive delay dismisses the dialog automatically.
	public void showFor(int result, long ms) {
		this.result = result;
		dismissLocked = true;
		owner.postDelayed(new ClearBusyFlagTask(this), 300);
		if (ms>0) {
			// Short delays are raised to 300 ms, e.g. 100 becomes 300, so auto dismissal is not
			// scheduled ahead of the lock's release.
			if (ms <= 300) ms = 300;
			owner.postDelayed(new AutoDismissTask(this), ms);
		}
		super.show();
	}
	
	public void show() {
		// No preset result and no auto dismissal.
		showFor(-100, 0);
	}

	public void addButton(View button) {
		// Each button gets weight 0.5, so buttons share the row's spare width equally.
		buttonRow.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f));
	}

	public void setTitle(String text) {
		titleView.setText(text.subSequence(0, text.length()));
	}
	
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (dismissLocked) return true;
		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				// With buttons present the centre key is left to the focused button.
				if (buttonRow.getChildCount() == 0) {
					if (result == -100) result = defaultResult;
					dismiss();
				}
			}
		}
		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (result == -100) result = defaultResult;
				dismiss();
			}
		}
		// Both keys still go on to normal dispatch after these checks.
		return super.dispatchKeyEvent(keyEvent);
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dismissLocked) return true;
		// Only touches no view consumed count here; an up within 500 ms of its down is a tap that
		// dismisses.
		if (!super.dispatchTouchEvent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (ev.getEventTime()-ev.getDownTime() < 500) {
					if (result == -100) result = defaultResult;
					dismiss();
				}
			}
		}
		// Returns true so every touch counts as handled, including blocked ones.
		return true;
	}
	
	public void onClick(View v) {
		// The clicked view's id becomes the result.
		result = v.getId();
		dismiss();
	}
}
