/*
 * Runnable that replaces the text view's contents with the waiting message from the resources,
 * which it reaches through the invite dialog's owner.
 */
package com.obvora.ui;

import android.widget.TextView;

import com.obvora.backgammon.R;

class InviteTextUpdater implements Runnable {
	final InviteDialog owner;
	private final TextView textView;
	
	InviteTextUpdater(InviteDialog owner, TextView textView) {
		this.owner = owner;
		this.textView = textView;
	}

	@Override
	public void run() {
		String text = owner.owner.app.activity.getResources().getString(R.string.msg_quick_invite_wait);
		// subSequence over the full length passes the same characters as a CharSequence.
		textView.setText(text.subSequence(0, text.length()));
	}
}
