package com.syledor.tapatalkpro.util;

import android.view.View;

/**
 * Long press on a row of a message or conversation list.
 */
public interface ConversationLongClickListener {

    void onItemLongClick(View view, int position);
}
