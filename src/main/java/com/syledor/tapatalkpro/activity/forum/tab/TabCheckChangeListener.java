/*
 * Writes a checkbox change into its tab bean only when the user pressed the checkbox.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.widget.CompoundButton;

class TabCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CustomizationTabBean tab;

    TabCheckChangeListener(CustomizationTabAdapter customizationTabAdapter, CustomizationTabBean customizationTabBean) {
        tab = customizationTabBean;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed filters out setChecked calls made during binding or by TabItemClickListener,
        // so only touches on the checkbox itself update the bean here.
        if (buttonView.isPressed()) {
            tab.setIsShowByLocal(isChecked);
        }
    }
}
