/*
 * Holds the update version, mandatory flag and URL, and when run asks the game view, reached
 * through the owning check task, to build the update dialog and then shows it.
 */
package com.obvora.ui;

import android.app.Dialog;

/** Presents an application update dialog */
class UpdateDialogTask implements Runnable {

	final UpdateCheckTask owner;
	
	private final String version;
	private final boolean mandatory;
	private final String url;
	
	UpdateDialogTask(UpdateCheckTask owner, String version, boolean mandatory, String url) {
		this.owner = owner;
		this.version = version;
		this.mandatory = mandatory;
		this.url = url;
	}

	@Override
	public void run() {
		Dialog dialog = owner.view.createUpdateDialog(version, mandatory, url);
		dialog.show();
	}
}
