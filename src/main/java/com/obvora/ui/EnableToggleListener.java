/*
 * Enables the options screen's volume slider while the watched checkbox is checked, and disables
 * it otherwise.
 */
package com.obvora.ui;

import android.widget.CompoundButton;

class EnableToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final OptionsView screen;
	
	EnableToggleListener(OptionsView screen) {
		this.screen = screen;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		screen.volumeSlider.setEnabled(isChecked);
	}
}
