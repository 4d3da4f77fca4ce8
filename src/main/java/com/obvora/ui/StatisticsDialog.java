/*
 * A popup that dismisses itself when the back key is released or when a touch release goes
 * unhandled by its content. Back key events are consumed on both down and up, so the default back
 * handling never runs, and every touch is reported as handled.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obvora.widget.ImmersiveDialog;

class StatisticsDialog
extends ImmersiveDialog
{
	final StatisticsView owner;
	
	StatisticsDialog(final StatisticsView owner, final Context context,
		final int theme, final int systemUiVisibility)
	{
		super(context, theme, systemUiVisibility);
		this.owner = owner;
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				dismiss();
			}
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
		
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		final boolean handled = super.dispatchTouchEvent(event);
		if (!handled && event.getAction() == MotionEvent.ACTION_UP)
		{
			dismiss();
		}
		
		return true;
	}
}
