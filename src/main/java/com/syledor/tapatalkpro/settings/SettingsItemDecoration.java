package com.syledor.tapatalkpro.settings;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A thin divider below each row of the account settings list.
 */
class SettingsItemDecoration extends DividerItemDecoration {
    SettingsItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
