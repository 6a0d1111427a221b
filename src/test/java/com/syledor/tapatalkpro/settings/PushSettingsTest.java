/*
 * One test that follows the Me tab to Settings and then to the push notification switches, and
 * checks that turning off the private-message switch is written to the default SharedPreferences.
 * The preference key is built from the signed-in user's id, so each user on the device has their
 * own switch, and it starts out on.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's settings lead to the push switches; turning one off keeps it off for the user. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    @Test
    public void pushSwitchFromSettingsIsSaved() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        EntryProfileFragmentTest.tapRow(me, R.string.Settings);
        Activity settings = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        // Reuses the preference-list click helper from the account settings tests.
        AccountSettingsTest.clickRow(settings, settings.getString(R.string.settings_pushnotifications));
        Activity push = AppStart.show(shadowOf(settings).getNextStartedActivity());
        assertEquals(AdvanceSettingActivity.class, push.getClass());

        // The user id is the key's prefix, so another account's setting is never read here.
        String key = UserSession.getInstance().getUserId() + "pushsetting_pm";
        // A missing key reads as true through the default, so either an absent or a stored true
        // passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(push).getBoolean(key, true));
        AccountSettingsTest.clickRow(push, push.getString(R.string.advance_setting_push_pm));
        // Read right after the click without idling, so the value must already be saved when the
        // click returns.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(push).getBoolean(key, true));
    }
}
