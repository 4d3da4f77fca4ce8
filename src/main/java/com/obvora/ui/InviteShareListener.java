/*
 * Click handler for the invite dialog. Id 0 closes it and reports code 81 to the owner; id 0x1C
 * builds a share message from string resources and offers it through a system chooser.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obvora.backgammon.R;

class InviteShareListener implements View.OnClickListener {
	final GameView owner;
	private final String inviteText;
	final Dialog dialog;

	InviteShareListener(GameView owner, Dialog dialog, String inviteText) {
		this.owner = owner;
		this.inviteText = inviteText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == 0) {
			dialog.dismiss();
			owner.onItemChanged(81, null);
		}
		else if(v.getId() == 0x1C) {
			String text = owner.app.activity.getResources().getString(R.string.msg_quick_invite_share);
			// The invite text replaces the "\1" placeholder in the resource message. The dialog
			// stays open while the share chooser is shown.
			text = GameView.replacePlaceholder(text, "\1", inviteText);
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, owner.app.activity.getResources().getString(R.string.msg_quick_invite_shareSubject));
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			sendIntent.setType("text/plain");
			owner.app.activity.startActivity(Intent.createChooser(sendIntent, 
					owner.app.activity.getResources().getString(R.string.msg_quick_invite_shareWith)));
		}
	}
}
