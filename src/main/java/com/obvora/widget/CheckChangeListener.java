/*
 * Keeps a SingleChoiceGroup to one checked button: a newly checked button silently unchecks the
 * previous one and becomes the group's choice, and every change, unchecks included, goes to the
 * group's listener unless the group is in a silent update.
 */
package com.obvora.widget;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SingleChoiceGroup owner;

    CheckChangeListener(SingleChoiceGroup singleChoiceGroup) {
        owner = singleChoiceGroup;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!owner.updating) {
            if (isChecked) {
                if (owner.checkedButton != compoundButton && owner.checkedButton != null) {
                    owner.setCheckedSilently(owner.checkedButton, false);
                }
                owner.checkedButton = compoundButton;
            }
            if (owner.listener != null) {
                owner.listener.onCheckedChanged(compoundButton, isChecked);
            }
        }
    }
}
