package com.brandongogetap.stickyheaders.g;

import android.view.View;

/**
 * Both callbacks receive a view together with its position.
 */
public interface c_2 {
    void a(View view, int position);

    void b(View view, int position);
}
