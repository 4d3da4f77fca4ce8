/*
 * Frame cell holding a button, a text label and an icon whose enabled look is switched together.
 */
package com.obvora.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvora.widget.PaddedFrameLayout;
import com.obvora.display.PlatformAdapter;

public class ChoiceCell extends PaddedFrameLayout {
	public final Button button;
	public final TextView label;
	public final ImageView icon;
	
	public ChoiceCell(Context context) {
		this(context, new Button(context));
	}

	/**
	 * Lets a caller supply its own button, such as a subclass.
	 */
	public ChoiceCell(Context context, Button button) {
		super(context);
		this.button = button;
		label = new TextView(context);
		icon = new ImageView(context);
	}
	
	@Override
    public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		if (enabled) {
			label.setTextColor(0xffffffff);
			icon.setColorFilter(null);
		}
		else { 
			label.setTextColor(0xff000000);
			icon.setColorFilter(PlatformAdapter.disabledFilter);
		}
		super.setEnabled(enabled);
	}

}
