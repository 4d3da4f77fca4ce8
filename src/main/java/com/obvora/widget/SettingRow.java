/*
 * A row control: a full-size Button supplies the background and the press target, and a horizontal
 * row drawn over it holds an optional name view, an expanding spacer, an optional value view and a
 * check icon, in that order. setName and setValue swap those optional views in place.
 */
package com.obvora.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.obvora.display.PlatformAdapter;
import com.obvora.display.Size;

public class SettingRow extends FrameLayout {
    private final LinearLayout row;
    private final Button button;
    private View name;
    private View value;

    public SettingRow(Context context, PlatformAdapter pa, boolean isFirst, boolean isLast, float radius) {
        super(context);
        Size iconSize = pa.iconSize;
        ImageView checkImage = new ImageView(context);
        // The icon is an alpha-only bitmap of the adapter's icon size, made by the adapter.
        checkImage.setImageBitmap(pa.createBitmap(iconSize.width, iconSize.height,
            Bitmap.Config.ALPHA_8)
        );
        button = new Button(context);
        button.setBackground(CheckBoxRowView.createBackground(isFirst, isLast, radius));
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // A zero-size spacer with weight 1 takes all the leftover width, pushing the value and the
        // icon to the right edge.
        row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        checkImage.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        row.addView(checkImage);
        button.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The button is added first so the row draws above it.
        this.addView(button);
        row.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(row);
    }

    public void setRowPadding(int left, int top, int right, int bottom) {
        row.setPadding(left, top, right, bottom);
    }

    public Button getButton() {
        return button;
    }

    public View getName() {
        return name;
    }

    public View getValue() {
        return value;
    }

    public void setName(View newName) {
        if (name != null) {
            // The name always sits at index 0, ahead of the spacer.
            row.removeViewAt(0);
        }
        if (newName != null) {
            newName.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
            row.addView(newName, 0);
        }
        name = newName;
    }

    public void setValue(View newValue) {
        // The value goes right after the spacer, at index 1 with no name and 2 with one; since
        // setName inserts at 0, either call order keeps this layout.
        int pos = name == null ? 1 : 2;
        if (value != null) {
            row.removeViewAt(pos);
        }
        if (newValue != null) {
            newValue.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
            row.addView(newValue, pos);
        }
        value = newValue;
    }
}
