/*
 * Handles both buttons of the reset popup by view id: 301 only dismisses the popup, while 310
 * resets the host's statistics, refreshes the owning view and then dismisses.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.view.View;

class ResetClickListener
	implements
		View.OnClickListener
{
	final StatisticsView owner;
	final Dialog dialog;
	
	ResetClickListener(final StatisticsView owner, final Dialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(final View v)
	{
		if (v.getId() == 301)
		{
			dialog.dismiss();
		}
		else if (v.getId() == 310)
		{
			owner.host.getStatistics().reset();
			owner.refresh();
			dialog.dismiss();
		}
	}
}
