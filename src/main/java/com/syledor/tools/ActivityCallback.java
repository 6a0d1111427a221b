package com.syledor.tools;

import androidx.fragment.app.Fragment;

/**
 * A screen that hosts fragments: it is told when an item of a list was picked and names the
 * fragment in front.
 */
public interface ActivityCallback {

    void onItemPicked(int position, Object obj);

    Fragment getPrimaryFragment();
}
