/*
 * Builds a vertical column of icon buttons, each cut from the shared icon sheet held by the
 * PlatformAdapter, and forwards every click to GameView.onItemChanged with the button's id.
 * setLayout picks an id list, wraps each button in its own padded frame, links focus so it cycles
 * through the column, and replaces whatever the grid held before. select moves the highlighted
 * background from the previously chosen button to the new one, so selectedButton is the only state
 * carried between those calls.
 */
package com.obvora.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvora.widget.ButtonStateDrawable;
import com.obvora.widget.PaddedFrameLayout;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;

public final class ButtonGridView extends com.obvora.base.widget.GridLayoutBase implements View.OnClickListener {
    /**
     * Button ids, top to bottom; each id also picks that button's icon in the sheet.
     */
    private final int defaultIds[] = { 401, 406, 407, 409, 403 };
    private final int alternateIds[] = { 401, 406, 407, 409, 403 };
    private final Context context;
    private final PlatformAdapter state;
    private final GameView listener;
    /**
     * The value last passed to setLayout, returned unchanged by getLayout.
     */
    private int currentLayout;
    /**
     * Button currently showing the selected drawable, or null until select first finds a button.
     */
    private Button selectedButton;
	private final int spacing;

    public ButtonGridView(Context context, PlatformAdapter state, GameView listener) {
        super(context);
        this.context = context;
        this.state = state;
        this.listener = listener;
        selectedButton = null;
        // Gap in scaled pixels used as vertical padding around buttons in setLayout.
        spacing = state.scaleValue(4);
                
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayout(0);
    }

    // Draws a filled circle of the given colour and punches the icon out of it.
    private Bitmap cutCircle(Bitmap b, int color) {
		Bitmap outBitmap = state.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(outBitmap);

		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT clears the circle wherever the icon has alpha, so the icon shows as a
		// transparent hole in the disc.
		paint2.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));
        // Only the width is used: the circle is centred at (w/2, w/2) with radius w/2, so it fills
        // a square icon.
        int x = b.getWidth();
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		canvas2.drawCircle(x/2, x/2, x/2, paint);
		
		canvas2.drawBitmap(b, 0, 0, paint2);
		paint2.setXfermode(null);
		
		return outBitmap;
	}
    
    // Icons are laid out six per row in the sheet, indexed by button id minus 400.
    private Drawable makeButtonDrawable(Bitmap icons, Size iconSize, int i, boolean selected) {
		// Example: id 409 gives index 9, so column 3 and row 1, cropping from (3 * width, 1 *
		// height).
		int col = (i-400) % 6;
        int row = (i-400) / 6;
        Bitmap button = Bitmap.createBitmap(icons, col * iconSize.width, row * iconSize.height, iconSize.width, iconSize.height);
        Bitmap buttonSelected = cutCircle(button, 0xffffffff);
        // A selected button uses the solid white cutout in all three slots; otherwise the first
        // slot gets the half-transparent white one.
        Bitmap buttonFocused = (selected)? buttonSelected : cutCircle(button, 0x7fffffff);
        return new ButtonStateDrawable(state, buttonFocused, buttonSelected, buttonSelected);
    }
    
    private View createButton(Context context, Bitmap icons, Size iconSize, int id) {
        Drawable d = makeButtonDrawable(icons, iconSize, id, false);
        
        Button button = new GridButton(this, context);
        button.setFocusable(true);
        // Reachable by key navigation, but touching it does not move focus to it.
        button.setFocusableInTouchMode(false);
        button.setBackground(d);
        button.setId(id);
        button.setOnClickListener(this);
        button.setSingleLine(false);
        
        // The wrapper carries the row padding set in setLayout while the button itself stays
        // exactly icon-sized.
        PaddedFrameLayout viewPort = new PaddedFrameLayout(context);
        button.setLayoutParams(new FrameLayout.LayoutParams(iconSize.width, iconSize.height));
        viewPort.addView(button);        
        return viewPort;
    }

    public void select(int buttonId) {
        Button button = (Button)findViewById(buttonId);
        // An id not in the grid leaves the selection unchanged.
        if (button == null) return;
        Bitmap icons = state.icons;
        Size iconSize = state.iconSize;
        

        // The old button is redrawn unselected before the new one is highlighted; selecting the
        // same id again just ends with it highlighted.
        if (selectedButton!=null) {
            Drawable d = makeButtonDrawable(icons, iconSize, selectedButton.getId(), false);
            selectedButton.setBackground(d); 
        }
        button.setBackground(makeButtonDrawable(icons, iconSize, buttonId, true));
        selectedButton = button;
    }
    
    public Button getCloseButton() {
    	// Id 401 is the first entry of both id lists.
    	return (Button)findViewById(401);
    }

    public int getLayout() {
        return currentLayout;
    }

    public void onClick(View v) {
        // v is the clicked button itself, so the listener gets its id and its view.
        int i = v.getId();
        listener.onItemChanged(i, v);
    }
    
    public void setLayout(int n) {
        int selectedIds[] = null;
        // Any value other than 1 falls through to the default list, but currentLayout still stores
        // n as given.
        switch(n) {
        default:
        case 0:
            selectedIds = defaultIds;
            break;
        case 1:
            selectedIds = alternateIds;
            break;
        }
        
        Bitmap icons = state.icons;
        Size iconSize = state.iconSize;
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);        
        layout.setPadding(state.cellSpacing.width, state.cellSpacing.height, state.cellSpacing.width, state.cellSpacing.height);
        for (int j = 0; j < selectedIds.length; ++j) {
            View view = createButton(context, icons, iconSize, selectedIds[j]);
        	// The first row gets no top padding; the others get spacing above and below, so
        	// neighbouring buttons sit 2 * spacing apart.
        	view.setPadding(0, (j==0)? 0 : spacing, 0, spacing);
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Focus wraps around at both ends of the list.
            int nj = j+1;
            // With five ids, j = 4 gets next 0 and j = 0 gets previous 4.
            if (nj>=selectedIds.length) nj = 0;
            int pj = j-1;
            if (pj<0) pj = selectedIds.length-1;
            // The id is on the button inside the wrapper, and findViewById reaches it through the
            // wrapper.
            layout.findViewById(selectedIds[j]).setNextFocusRightId(selectedIds[nj]);
            layout.findViewById(selectedIds[j]).setNextFocusDownId(selectedIds[nj]);
            layout.findViewById(selectedIds[j]).setNextFocusLeftId(selectedIds[pj]);
            layout.findViewById(selectedIds[j]).setNextFocusUpId(selectedIds[pj]);
        }
        // Clearing first makes each call replace the previous column instead of stacking another
        // beside it.
        removeAllViews();
        addView(layout);
        currentLayout = n;
    }
}
