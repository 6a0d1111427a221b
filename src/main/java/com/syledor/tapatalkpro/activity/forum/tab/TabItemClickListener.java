/*
 * Toggles a tab row's checkbox when the row is clicked and copies the new state into the bean.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.view.View;

class TabItemClickListener implements View.OnClickListener {
    final CustomizationTabAdapter.TabViewHolder holder;
    final CustomizationTabBean tab;

    TabItemClickListener(CustomizationTabAdapter customizationTabAdapter, CustomizationTabAdapter.TabViewHolder tabViewHolder, CustomizationTabBean customizationTabBean) {
        holder = tabViewHolder;
        tab = customizationTabBean;
    }

    @Override
    public void onClick(View view) {
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
        // Written here directly because TabCheckChangeListener ignores this toggle, since the
        // checkbox itself was not pressed.
        tab.setIsShowByLocal(holder.checkBox.isChecked());
    }
}
