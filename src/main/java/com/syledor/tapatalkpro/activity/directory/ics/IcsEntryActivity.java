package com.syledor.tapatalkpro.activity.directory.ics;

import android.os.Bundle;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.byo.ByoManager;

/**
 * Launcher. It shows nothing of its own: it hands its intent to the rebranded app's start flow
 * (config, licence check, sign-in, then the forum home or a deep link), which finishes it.
 */
public class IcsEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByoManager.startByoFlow(this, getIntent());
    }
}
