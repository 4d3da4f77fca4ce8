/*
 * Click handler that first dismisses its dialog, then passes the clicked view's id and the view
 * itself to the owner's onItemChanged.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.view.View;

class DismissingClickListener implements View.OnClickListener {
	final GameView owner;
	final Dialog dialog;
	
	DismissingClickListener(GameView owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		owner.onItemChanged(v.getId(), v);
	}			
}
