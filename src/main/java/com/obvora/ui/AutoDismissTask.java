/*
 * Runnable posted by ResultDialog.showFor that dismisses the dialog when run.
 */
package com.obvora.ui;

class AutoDismissTask implements Runnable {
	final ResultDialog dialog;
	
	AutoDismissTask(ResultDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		dialog.dismiss();
	}
}
