/*
 * Builds a state-list drawable for buttons with three looks chosen by the view's state: pressed,
 * focused while enabled, and a catch-all default. One constructor paints each look as a solid
 * rounded rectangle with the adapter's button corner radius. The other wraps three bitmaps with
 * the activity's resources. In both, a default color of 0 or a null default bitmap leaves the
 * catch-all entry without a drawable, so nothing is drawn when the button is neither pressed nor
 * focused.
 */
package com.obvora.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import com.obvora.display.PlatformAdapter;

public class ButtonStateDrawable extends StateListDrawable
{    
    public ButtonStateDrawable(PlatformAdapter settings, int defaultColor, int focusedColor, int pressedColor)
    {
        PaintDrawable paintPressed = new PaintDrawable(pressedColor);
        paintPressed.setCornerRadius(settings.buttonCornerRadius);
        PaintDrawable paintFocused = new PaintDrawable(focusedColor);
        paintFocused.setCornerRadius(settings.buttonCornerRadius);
        PaintDrawable paintDefault = null;
        if(defaultColor != 0)
        {
            paintDefault = new PaintDrawable(defaultColor);
            paintDefault.setCornerRadius(settings.buttonCornerRadius);
        }
        // StateListDrawable uses the first entry whose states all match. A pressed and focused
        // button therefore shows the pressed look, and the empty set, which matches anything, has
        // to be added last or it would hide the other two.
        this.addState(new int[]{android.R.attr.state_pressed}, paintPressed);
        this.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, paintFocused);
        this.addState(new int[]{}, paintDefault);
    }

    public ButtonStateDrawable(PlatformAdapter settings, Bitmap defaultBitmap, Bitmap focusedBitmap, Bitmap pressedBitmap)
    {
        BitmapDrawable bitmapPressed = new BitmapDrawable(settings.activity.getResources(), pressedBitmap);
        BitmapDrawable bitmapFocused = new BitmapDrawable(settings.activity.getResources(), focusedBitmap);
        BitmapDrawable bitmapDefault = null;
        if(defaultBitmap != null)
            bitmapDefault = new BitmapDrawable(settings.activity.getResources(), defaultBitmap);
        this.addState(new int[]{android.R.attr.state_pressed}, bitmapPressed);
        this.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, bitmapFocused);
        this.addState(new int[]{}, bitmapDefault);
    }
}
