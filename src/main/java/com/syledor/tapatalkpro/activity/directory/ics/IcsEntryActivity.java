package com.syledor.tapatalkpro.activity.directory.ics;

import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;

/**
 * Launcher. A signed-in user goes straight to the main screen, anyone else to onboarding; this
 * screen closes once the next one is started.
 */
public class IcsEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (UserSession.getInstance().isLoggedIn()) {
            intent = new Intent(this, AccountEntryActivity.class);
        } else {
            intent = new Intent(this, ObEntryActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
