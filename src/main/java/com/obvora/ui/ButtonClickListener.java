/*
 * Click handler for a dialog's buttons: a view id of 62 or 60 dismisses the dialog, then reports
 * that same id to owner.onItemChanged with null; other ids do nothing.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	
	final GameView owner;
	
	final Dialog dialog;
	
	ButtonClickListener(final GameView owner, final Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == 62) {
			dialog.dismiss();
			owner.onItemChanged(62, null);
		} else if (v.getId() == 60) {
			dialog.dismiss();
			owner.onItemChanged(60, null);
		}
	}
    
}
