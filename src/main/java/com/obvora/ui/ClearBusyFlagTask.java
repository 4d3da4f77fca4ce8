package com.obvora.ui;

class ClearBusyFlagTask implements Runnable {
	final ResultDialog dialog;
	
	ClearBusyFlagTask(ResultDialog dialog) {
		this.dialog = dialog;
	}

	public void run() {
		// Runs 300 ms after showFor and re-enables input and the dismiss callback.
		dialog.dismissLocked = false;
	}
}
