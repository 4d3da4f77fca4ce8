/*
 * Steps the maximum-points slider by one point for its left or right button, within 1 to 10.
 * Stepping down also lowers the match and min sliders when they would exceed the new maximum.
 */
package com.obvora.ui;

import android.view.View;

import com.obvora.widget.SliderRow;

class MaxMatchPointsStepListener implements View.OnClickListener {

	final OptionsView screen;
	SliderRow slider;

	MaxMatchPointsStepListener(OptionsView screen) {
		this.screen = screen;
		this.slider = screen.maxMatchPointsSlider;
	}

	@Override
	public void onClick(View view) {
		int points = Math.round(slider.getValue() * 9) + 1;

		if (view == slider.getLeftButton()) {
			if (--points > 0) {
				// From 4 points, the left button gives 3, which is set as (3-1)/9, about 0.222.
				float value = (points - 1) / 9f;

				slider.setValue(value);

				if (screen.matchPoints > points) {
					screen.matchPointsSlider.setValue(value);
				}
				if (screen.minMatchPoints > points) {
					screen.minMatchPointsSlider.setValue(value);
				}
			}
		} else if (view == slider.getRightButton()) {
			if (++points <= 10) {
				slider.setValue((points - 1) / 9f);
			}
		}
	}
}
