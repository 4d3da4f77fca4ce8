/*
 * Reports ResultDialog's result to its owner at most once per showing when the dialog is
 * dismissed.
 */
package com.obvora.ui;

import android.content.DialogInterface;

import com.obvora.widget.BorderedFrame;

class ResultDismissListener implements DialogInterface.OnDismissListener {
	final ResultDialog dialog;
	private final BorderedFrame content;
	
	ResultDismissListener(ResultDialog dialog, BorderedFrame viewPort) {
		this.dialog = dialog;
		content = viewPort;
	}
	
	public void onDismiss(DialogInterface dialog_) {
		// Setting the lock makes later dismissals report nothing until showFor clears it again; an
		// unset result of -100 is never reported.
		if (!dialog.dismissLocked) {
			dialog.dismissLocked = true;
			if (dialog.result != -100) {
				dialog.owner.onItemChanged(dialog.result, content);
			}
		}
	}
}
