/*
 * Click handler for a dialog's buttons, chosen by view id. Id 1 dismisses the dialog, id 2
 * dismisses it and opens the URL in a viewing activity, and id 3 finishes the host activity.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class DialogLinkListener implements View.OnClickListener {
	final GameView owner;
	private final String url;
	private final boolean finishOnLink;
	final Dialog dialog;
	
	DialogLinkListener(GameView owner, Dialog dialog, String url, boolean finishOnLink) {
		this.owner = owner;
		this.url = url;
		this.finishOnLink = finishOnLink;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == 1)
			this.dialog.dismiss();
		else if(v.getId() == 2) {
			this.dialog.dismiss();
			Intent surfIntent = new Intent(android.content.Intent.ACTION_VIEW);
			surfIntent.setData(Uri.parse(url));
			owner.app.activity.startActivity(surfIntent);
			// The host activity is finished only after the view intent has been started, and only
			// when the constructor flag asks for it.
			if(finishOnLink)
				owner.app.activity.finish();
		}
		else if(v.getId() == 3)
			owner.app.activity.finish();
	}
}
