package com.obvora.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class ButtonDialogLayout extends LinearLayout {

	final ButtonDialog dialog;
	
	ButtonDialogLayout(ButtonDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		//When the window changes size, we check if fullscreen mode is set on 
		//the main window and change the dialog window options accordingly
		WindowManager.LayoutParams lp = dialog.activity.app.window.getAttributes();
		// The mask limits the change to the FLAG_FULLSCREEN bit, so the other dialog window flags
		// stay as they are.
		if ((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
