/*
 * A TextView that shows a long text when it fits on one line and swaps in a short alternative when
 * it would wrap. setTexts stores both texts and shows the long one. Each onMeasure restores the
 * long text and measures; if the layout then has more than one line, it switches to the short text
 * and measures again.
 */
package com.obvora.widget;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

public class EllipsizingTextView extends TextView
{
	private String fullText;
	private String shortText;
	private boolean useShortText = false;
	
    public EllipsizingTextView(Context context)
    {
        super(context);
    }

    public void setTexts(String longText, String shortText)
    {
    	this.fullText = longText;
    	this.shortText = shortText;
    	setText(this.fullText.subSequence(0, this.fullText.length()));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	if (useShortText)
    	{
    		this.setText(fullText.subSequence(0, fullText.length()));
    		useShortText = false;
    	}

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
        Layout l = getLayout();
        
        if ((l != null) && (l.getLineCount() > 1))
        {
        	this.setText(shortText.subSequence(0, shortText.length()));
        	useShortText = true;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
