/*
 * Handles the maximum-points slider. Each slide turns the position into points, updates the max
 * row's text, and lowers the match and min sliders when they lie above it. When the slide ends on
 * a count that differs from the stored option while the board phase is non-zero, a message dialog
 * is shown.
 */
package com.obvora.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.widget.TextView;

import com.obvora.backgammon.R;
import com.obvora.widget.SlideListener;

class MaxMatchPointsSliderListener implements SlideListener {
	
	final OptionsView screen;
	private final Resources resources;
	
	MaxMatchPointsSliderListener(OptionsView screen, Resources resources) {
		this.screen = screen;
		this.resources = resources;
	}
	
	@Override
    public void onSlide(float position) {

    	// Uses the same mapping as the other sliders, round(9p)+1, so p=0 gives 1 point and p=1
    	// gives 10.
    	int points = Math.round(position*9)+1;
    	
    	if( screen.maxMatchPoints != points) {
    		screen.maxMatchPoints = points;
    		
    		String text = resources.getQuantityString(R.plurals.text_points, points, points);
    		
            TextView v = (TextView)screen.maxMatchPointsRow.getValue();
            v.setText(text.subSequence(0, text.length()));
            screen.matchPointsRow.invalidate();
        }

        // Lowering the match and min sliders to this position keeps both at or below the maximum.
        if( position < screen.matchPointsSlider.getValue()) {
        	screen.matchPointsSlider.setValue(position);
        }

        if( position < screen.minMatchPointsSlider.getValue()) {
        	screen.minMatchPointsSlider.setValue(position);
        }
    }
    
    @Override
    public void onSlideEnd(float position) {
        // Asks only when the value differs from the stored maxMatchPoints option and the board phase is
        // non-zero.
        if( (screen.maxMatchPoints != screen.host.getOptions().maxMatchPoints) && (screen.host.board.getPhase()!=0)) {
            Dialog d = screen.createMessageDialog(false);
            d.show();
        }
    }
}
