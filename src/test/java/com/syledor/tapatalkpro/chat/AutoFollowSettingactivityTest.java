/*
 * Signs in as demo through ChatSignInTest, opens the auto-follow screen from the app's settings
 * list by its title, flips two checkbox preferences the way a tap does, then polls the directory
 * server's user info until both options read "0". tearDown signs out after each test.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.preference.CheckBoxPreference;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Auto-follow and self-notification settings, opened from the app's settings: a toggled option is sent to the
 * account's settings on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoFollowSettingactivityTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** The signed-in user's info as the directory server holds it. */
    static String serverUserInfo() throws Exception {
        // Fetches the user info with the session's au_id, both in the path and as a query
        // parameter, together with its token.
        UserSession session = UserSession.getInstance();
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/info/" + session.getAuId()
                + "?au_id=" + session.getAuId() + "&token=" + session.getToken());
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \\A delimiter makes next() return the whole response body as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * Acts like a tap: the change listener is asked first, and the checkmark flips only if it
     * returns true, so a refused change leaves the preference as it was; the listener must not be
     * null.
     */
    static void toggle(CheckBoxPreference pref) {
        boolean next = !pref.isChecked();
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, next)) pref.setChecked(next);
    }

    @Test
    public void toggledOptionsReachTheServer() throws Exception {
        ChatSignInTest.signIn("demo");
        Activity settings = AccountSettingsTest.openFromSettings(RuntimeEnvironment.getApplication().getString(R.string.setting_username_auto_follow));
        assertEquals(AutoFollowSettingactivity.class, settings.getClass());
        assertTrue(AppStart.texts(settings.getWindow().getDecorView(), new ArrayList<String>())
                .contains(settings.getString(R.string.setting_username_auto_follow)));
        AutoFollowSettingFragment fragment = ((AutoFollowSettingactivity) settings).settingsFragment;
        CheckBoxPreference topic = (CheckBoxPreference) fragment.findPreference("AF_TOPIC");
        CheckBoxPreference self = (CheckBoxPreference) fragment.findPreference("SelfNotification");
        // Both options start checked, so one toggle each turns them off.
        assertTrue(topic.isChecked() && self.isChecked());

        toggle(topic);
        toggle(self);
        // The server is asked again on each poll, for up to 10 seconds, until its JSON holds both
        // options as the string "0".
        assertTrue(TestSupport.idleUntil(() -> {
            String info = serverUserInfo();
            return info.contains("\"AF_TOPIC\":\"0\"") && info.contains("\"SelfNotification\":\"0\"");
        }, 10000));
        // isPrefEnabled reads the local setting, so the option must now be off on the device as
        // well as on the server.
        assertTrue(!AutoFollowSettingFragment.isPrefEnabled(settings, "AF_TOPIC"));
    }
}
