/*
 * Forwards a plain-text row click to the fragment, looking the item up by the position captured
 * when the row was last bound.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final EntryProfileAdapter adapter;
    final int position;

    @Override
    public void onClick(View view) {


        EntryProfileItem item = adapter.items.get(position);
        ((EntryProfileFragmentCallback) adapter.callback).fragment.handleItemClick(item);
    }

    ItemClickListener(EntryProfileAdapter inadapter, int inposition) {
        adapter = inadapter;
        position = inposition;
    }
}
