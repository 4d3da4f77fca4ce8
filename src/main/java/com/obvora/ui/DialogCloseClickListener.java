/*
 * Click handler for a dialog: ids 4 and 0 each dismiss the dialog and then pass that id to
 * owner.onItemChanged with null; other ids are ignored.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.view.View;

class DialogCloseClickListener implements View.OnClickListener {
	
	final Dialog dialog;
	
	final GameView owner;
	
	DialogCloseClickListener(final GameView owner, final Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == 4) {
			dialog.dismiss();
			owner.onItemChanged(4, null);
		} else if (v.getId() == 0) {
			dialog.dismiss();
			owner.onItemChanged(0, null);
		}
	}
    
}
