package com.brandongogetap.stickyheaders.g;

import android.view.View;

/**
 * Told when a header view is attached as the sticky header and when it is detached again; both
 * callbacks receive the header view together with its adapter position.
 */
public interface StickyHeaderListener {
    void headerAttached(View view, int position);

    void headerDetached(View view, int position);
}
