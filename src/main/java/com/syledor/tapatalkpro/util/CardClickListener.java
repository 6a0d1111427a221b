package com.syledor.tapatalkpro.util;

import android.view.View;

/** Click on a view of a list row, with the row's position. */
public interface CardClickListener {
    void onItemClick(View view, int position);
}
