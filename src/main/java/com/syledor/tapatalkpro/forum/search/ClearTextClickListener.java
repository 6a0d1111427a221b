/*
 * Click handler that empties a search text field when its view is tapped.
 */
package com.syledor.tapatalkpro.forum.search;

import android.view.View;

import com.syledor.tapatalkpro.view.TtfTypeEditText;

class ClearTextClickListener implements View.OnClickListener {
    final TtfTypeEditText searchField;
    ClearTextClickListener(ForumSearchListActivity activity, TtfTypeEditText searchField) {
        this.searchField = searchField;
    }
    @Override
    public void onClick(View v) {
        // A null field makes the click do nothing.
        if (searchField != null) searchField.setText("");
    }
}
