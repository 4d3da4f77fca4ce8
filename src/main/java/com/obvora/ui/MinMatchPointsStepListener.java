/*
 * Steps the minimum-points slider by one point for its left or right button, within 1 to 10.
 * Stepping up also raises the match and max sliders when they fall below the new minimum.
 */
package com.obvora.ui;

import android.view.View;

import com.obvora.widget.SliderRow;

class MinMatchPointsStepListener implements View.OnClickListener {

	final OptionsView screen;
	SliderRow slider;

	MinMatchPointsStepListener(OptionsView screen) {
		this.screen = screen;
		this.slider = screen.minMatchPointsSlider;
	}

	@Override
	public void onClick(View view) {
		int points = Math.round(slider.getValue() * 9) + 1;

		if (view == slider.getLeftButton()) {
			// At 1 point, the left button does nothing because the decrement gives 0.
			if (--points > 0) {
				slider.setValue((points - 1) / 9f);
			}
		} else if (view == slider.getRightButton()) {
			if (++points <= 10) {
				float value = (points - 1) / 9f;

				slider.setValue(value);

				if (screen.matchPoints < points) {
					screen.matchPointsSlider.setValue(value);
				}
				if (screen.maxMatchPoints < points) {
					screen.maxMatchPointsSlider.setValue(value);
				}
			}
		}
	}
}
