/*
 * Registered by ButtonDialog; onDismiss is empty, so closing the dialog triggers nothing here.
 */
package com.obvora.ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	final ButtonDialog dialog;
	
	DismissListener(ButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
    public void onDismiss(DialogInterface dial) {
    }
}
