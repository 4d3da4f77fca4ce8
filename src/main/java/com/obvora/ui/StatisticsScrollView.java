/*
 * A bordered frame around the reset popup's content that still passes touches to its children but
 * always reports them as handled. This way StatisticsDialog never treats a release inside the
 * frame as unhandled and dismisses.
 */
package com.obvora.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obvora.display.PlatformAdapter;
import com.obvora.widget.BorderedFrame;

class StatisticsScrollView
	extends BorderedFrame
{
	final StatisticsView owner;
	
	StatisticsScrollView(final StatisticsView owner,
		final Context context, final PlatformAdapter settings)
	{
		super(context, settings);
		this.owner = owner;
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent event)
	{
		super.dispatchTouchEvent(event);
		return true;
	}
}
