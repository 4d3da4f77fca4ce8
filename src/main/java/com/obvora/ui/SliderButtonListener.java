/*
 * Steps the owner's match-points slider by one with its left and right buttons, mapping the
 * slider's 0..1 value onto whole values 1 to 10. It also moves the linked min or max slider when
 * the owner's stored bound lies beyond the new value.
 */
package com.obvora.ui;

import android.view.View;

import com.obvora.widget.SliderRow;

class SliderButtonListener implements View.OnClickListener
{
    final OptionsView owner;
    SliderRow slider;
    
    SliderButtonListener(OptionsView owner) {
        this.owner = owner;
        this.slider = owner.matchPointsSlider;
    }

    @Override
    public void onClick(View view) {
        // A slider value of 0.5 gives round(4.5) + 1 = 6, and the left button then stores (5 - 1)
        // / 9, about 0.444. Steps below 1 or above 10 are ignored.
        int value = Math.round(this.slider.getValue() * 9) + 1;
        if (view == this.slider.getLeftButton()) {
            value--;
            
            if (value > 0) {
                float newValue = (value - 1) / 9f;
                this.slider.setValue(newValue);
                if (this.owner.minMatchPoints > value) {
                    this.owner.minMatchPointsSlider.setValue(newValue);
                }
            }
            
        } else if (view == this.slider.getRightButton()) {
            value++;
            
            if (value <= 10) {
                float newValue = (value - 1) / 9f;
                this.slider.setValue(newValue);
                if (this.owner.maxMatchPoints < value) {
                    this.owner.maxMatchPointsSlider.setValue(newValue);
                }
            }
        }
        
    }
}
