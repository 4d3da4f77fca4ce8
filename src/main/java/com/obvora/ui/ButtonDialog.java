/*
 * Builds a popup that shows a message in white text beside a single button, inside a bordered
 * frame centred by a ButtonDialogLayout. A tap on that button closes the dialog and reports item
 * 80 to the game view through onItemChanged. The Back key goes through the same button: it shows
 * the pressed state on key down and clicks on key up, so both inputs take one path.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvora.widget.BorderedFrame;
import com.obvora.widget.ImmersiveDialog;

/** Represents a popup dialog with a message and a dismiss button */
class ButtonDialog extends ImmersiveDialog implements View.OnClickListener {
	
	final GameView activity;

	private Button dismissButton;
	
	public ButtonDialog(GameView activity, Context context, int theme, String message) {
		// The main window's current system UI visibility flags are handed to the immersive dialog
		// base.
		super(context, theme, activity.app.window.getDecorView().getSystemUiVisibility());
		
		this.activity = activity;
		
        // Create text view
        LinearLayout linear1 = new LinearLayout(context);
        linear1.setOrientation(LinearLayout.HORIZONTAL);
        linear1.setGravity(Gravity.CENTER);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.app.textSize);
        textView.setText(message.subSequence(0, message.length()));
        textView.setTypeface(Typeface.DEFAULT);
        textView.setPadding(activity.app.paddingSize.width, activity.app.paddingSize.height, activity.app.paddingSize.width, activity.app.paddingSize.height);
        textView.setGravity(Gravity.CENTER);
        textView.setBackground(new PaintDrawable(Color.TRANSPARENT));
        linear1.addView(textView);
        
        // Add a dismiss button to the popup
        ViewGroup buttonView = activity.createButton(context, null, activity.app.buttonIcon, activity.app.buttonIconPressed, 
                0, 0, this, Gravity.CENTER);
        // createButton returns a group whose first child is the button; it is kept so the Back key
        // can press and click it.
        dismissButton = (Button)buttonView.getChildAt(0);
        linear1.addView(buttonView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Create container frame and add the content
        final BorderedFrame container = new BorderedFrame(context, activity.app);
        container.addView(linear1);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
 
        // Set popup content
        final LinearLayout linear2 = new ButtonDialogLayout(this, context);
        linear2.setGravity(Gravity.CENTER);
        linear2.addView(container);
        setContentView(linear2);
        // The registered dismiss listener does nothing on dismiss, so closing the dialog adds no
        // extra work.
        setOnDismissListener(new DismissListener(this));
	}
	
	/** {@inheritDoc} */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean handled = true;
    	
		int action = event.getAction();
		
		// Only Back is taken over, and only once the button exists; every other key goes to the
		// base dialog, which decides whether it was handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissButton != null) {
			if (action == KeyEvent.ACTION_DOWN) {
				dismissButton.setPressed(true);
			}
			else if (action == KeyEvent.ACTION_UP) {
				dismissButton.setPressed(false);
				// performClick reaches onClick below, so Back and a tap share one dismiss path.
				dismissButton.performClick();
			}
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		
		return handled;
    }
    
    @Override
	public void onClick(View v) {
		dismiss();
		// The dialog is dismissed first, then the game view gets item code 80 with no data.
		activity.onItemChanged(80, null);
	}
}
