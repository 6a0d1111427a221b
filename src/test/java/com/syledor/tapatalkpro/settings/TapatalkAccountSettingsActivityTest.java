/*
 * Tests for setting a password on a guest account. Before each test the onboarding welcome is
 * skipped, which signs in a guest. The route then goes Me tab, Settings, My account, password, and
 * the password screen is kept in a field. save fills both password fields and taps save. signsIn
 * asks the directory's sign-in endpoint whether the new password works, so a passing test shows
 * the password reached the server and not only the screen.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Base64;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings from the Me tab: a guest (skipped onboarding) sets a password. */
@RunWith(RobolectricTestRunner.class)
public class TapatalkAccountSettingsActivityTest {

    private Activity passwordScreen;

    @Before
    public void openPasswordScreen() throws Exception {
        Activity welcome = ObEntryActivityTest.welcome();
        assertEquals(ObEntryActivity.class, welcome.getClass());
        // Skipping onboarding is what creates the guest session; the wait below allows up to 15000
        // ms for it.
        welcome.findViewById(R.id.ob_welcome_skip).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        // A guest's Me tab offers the account through the settings page.
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab();
        // The Settings row of a guest's Me tab is found by its text rather than by tapRow.
        assertTrue(EntryProfileFragmentTest.clickText(me.getView(), me.getString(R.string.Settings)));
        Activity settingsPage = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        // My account sits in the settings preference list, so it is clicked through the list
        // helper.
        AccountSettingsTest.clickRow(settingsPage, settingsPage.getString(R.string.my_account));
        Activity settings = AppStart.show(shadowOf(settingsPage).getNextStartedActivity());
        assertEquals(TapatalkAccountSettingsActivity.class, settings.getClass());
        assertTrue(EntryProfileFragmentTest.clickText(settings.getWindow().getDecorView(),
                settings.getString(R.string.settings_password)));
        passwordScreen = AppStart.show(shadowOf(settings).getNextStartedActivity());
        // The same activity class serves both email and password changes; which form it shows
        // depends on the row tapped.
        assertEquals(UpdateTTIDPwdEmailActivity.class, passwordScreen.getClass());
    }

    private void save(String password, String confirm) {
        // getGlobalVisibleRect is true only when part of the view is on screen, so this checks
        // that a guest is shown the confirm field and the save button before typing.
        assertTrue(passwordScreen.findViewById(R.id.et_confirm_password).getGlobalVisibleRect(new Rect()));
        assertTrue(passwordScreen.findViewById(R.id.tv_save).getGlobalVisibleRect(new Rect()));
        ((EditText) passwordScreen.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) passwordScreen.findViewById(R.id.et_confirm_password)).setText(confirm);
        passwordScreen.findViewById(R.id.tv_save).performClick();
    }

    /** Whether the directory stand-in signs the user in with the password. */
    public static boolean signsIn(String user, String password) throws Exception {
        // The password is sent as Base64 with NO_WRAP, so no line break enters the query; the user
        // name is appended as it is.
        URL url = new URL(TestSupport.servers().directoryUrl + "/v2/signin?username=" + user + "&password="
                + Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try (InputStream in = url.openStream()) {
            // The answer's status field decides the result; a body without it throws JSONException
            // instead of returning false.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBoolean("status");
        }
    }

    @Test
    public void guestSetsPassword() throws Exception {
        save("secret77", "secret77");
        // The screen finishes only after the server accepts the password.
        assertTrue(TestSupport.idleUntil(passwordScreen::isFinishing, 15000));
        // Signs in with the guest's generated user name and the new password.
        assertTrue(signsIn(UserSession.getInstance().getUsername(), "secret77"));
    }

    @Test
    public void mismatchedOrShortPasswordIsRefused() throws Exception {
        // Mismatched entries are refused with the confirm-password toast.
        save("secret77", "secret78");
        assertEquals(passwordScreen.getString(R.string.confirm_password_error), ShadowToast.getTextOfLatestToast());
        // Matching but three characters long, below the six the toast text names.
        save("abc", "abc");
        assertEquals(passwordScreen.getString(R.string.tapatalkid_password_length_six), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(passwordScreen.isFinishing());
    }
}
