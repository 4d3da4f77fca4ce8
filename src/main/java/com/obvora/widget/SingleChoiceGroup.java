/*
 * Tracks which registered button is checked, sharing its package-visible fields with
 * CheckChangeListener.
 */
package com.obvora.widget;

import android.widget.CompoundButton;

public class SingleChoiceGroup {
    boolean updating = false;
    CompoundButton checkedButton = null;
    private final CompoundButton.OnCheckedChangeListener internalListener = new CheckChangeListener(this);
    CompoundButton.OnCheckedChangeListener listener;

    final void setCheckedSilently(final CompoundButton button, final boolean value) {
        // Raising updating makes the internal listener ignore this change, so the group's listener
        // hears nothing of it.
        updating = true;
        button.setChecked(value);
        updating = false;
    }

    public CompoundButton getCheckedButton() {
        return checkedButton;
    }

    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void register(CompoundButton button) {
        button.setOnCheckedChangeListener(internalListener);
        // When another button is already held, a checked newcomer is unchecked silently and the
        // held choice stays.
        if (checkedButton != button && checkedButton != null && button.isChecked()) {
            setCheckedSilently(button, false);
        } else if (button.isChecked()) {
            // The first checked button to join is the one the group keeps.
            checkedButton = button;
        }
    }
}
