/*
 * Root layout of the reset popup that copies the main window's fullscreen flag onto the popup
 * window each time its size changes. This keeps the popup matching the screen after the flag
 * changes while it is open.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

class StatisticsDialogLayout
	extends LinearLayout
{
	final StatisticsView owner;
	
	private final Dialog dialog;
	
	StatisticsDialogLayout(final StatisticsView owner,
		final Context context,
		final Dialog dialog)
	{
		super(context);
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH)
	{
		super.onSizeChanged(w, h, oldW, oldH);
		// keep the dialog's fullscreen flag in step with the main window
		if ((owner.app.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
		{
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			// The mask argument limits the change to the fullscreen bit, so the window's other
			// flags stay as they are.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
