/*
 * Handles the match-length slider. Each slide turns the position into a point count, shows it in
 * its row, and pushes the min slider down or the max slider up so neither crosses it. When a slide
 * ends on a count other than the stored match length while the board phase is non-zero, a message
 * dialog is shown.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.widget.SlideListener;

class MatchPointsSliderListener implements SlideListener {

	final OptionsView screen;
	private final Resources resources;

	MatchPointsSliderListener(OptionsView screen, Resources resources) {
		this.screen = screen;
		this.resources = resources;
	}

	@Override
	public void onSlide(float position) {

		// round(9p)+1 maps positions 0 to 1 onto 1 to 10 points; for example, p=0.5 gives
		// round(4.5)=5, so 6 points.
		int points = Math.round(position * 9) + 1;

		if (screen.matchPoints != points) {
			screen.matchPoints = points;

			String text = resources.getQuantityString(R.plurals.text_points, points, points);

			TextView v = (TextView) screen.matchPointsRow.getValue();
			v.setText(text.subSequence(0, text.length()));
			screen.matchPointsRow.invalidate();
		}

		// Moving min down and max up to this position keeps min at or below match and match at or
		// below max.
		if (position < screen.minMatchPointsSlider.getValue()) {
			screen.minMatchPointsSlider.setValue(position);
		}

		if (position > screen.maxMatchPointsSlider.getValue()) {
			screen.maxMatchPointsSlider.setValue(position);
		}
	}

	@Override
	public void onSlideEnd(float position) {
		if ((screen.matchPoints != screen.host.getOptions().matchLength) && (screen.host.board.getPhase() != 0)) {
			Dialog d = screen.createMessageDialog(false);
			d.show();
		}
	}
}
