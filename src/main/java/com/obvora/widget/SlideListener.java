package com.obvora.widget;

/**
 * This interface will be driven by a user interacting with a slider.
 */
public interface SlideListener
{
	/**
	 * Indicates that the slider is being moved to the given
	 * <code>value</code>.
	 */
    void onSlide (float value);
    
    /**
     * Indicates that the slider is finished moving at the given
     * <code>value</code>.
     */
    void onSlideEnd (float value);
}
