/*
 * Builds the EULA dialog from the view, stores it in owner.dialog, then shows it when the runnable
 * runs.
 */
package com.obvora.ui;

import android.app.Dialog;

/**
 * EULA dialog show task.
 * 
 */
class EulaDialogTask implements Runnable {
	
	final GameView owner;
	
	EulaDialogTask(final GameView owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		Dialog eulaDialog = owner.getEULADialog();
        owner.dialog = eulaDialog;
        eulaDialog.show();
	}

}
