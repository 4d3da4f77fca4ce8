/*
 * Option cell for DoublingDialog that adds a second label, label2, colored dim white when enabled
 * and black when disabled, before the enabled state itself is applied.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

class OptionButton extends ChoiceCell
{
	final DoublingDialog owner;
	public final TextView label2;
	
	public OptionButton(DoublingDialog owner, Context context) {
		super(context);
		this.owner = owner;
		label2 = new TextView(context);
	}
	
    @Override
    public void setEnabled(boolean b) {
        if( b ) label2.setTextColor(0xAFFFFFFF);
        else label2.setTextColor(Color.BLACK);
        super.setEnabled(b);
    }
}
