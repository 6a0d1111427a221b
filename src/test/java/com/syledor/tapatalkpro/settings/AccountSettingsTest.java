/*
 * Robolectric tests that drive the account settings screens opened from the Me tab, then check
 * both the screen and the directory server's copy of the user's info. Each step clicks a row and
 * then passes the intent the shadow recorded as next started to AppStart.show, so a launch must
 * always follow the click that starts it. serverUserInfo reads the server's copy over HTTP with
 * the session's au_id and token, so a test can confirm that a change left the device. The static
 * helpers are shared with the push and password tests.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings reached from the Me tab: the birthday and the public-profile privacy. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /** Signs in as demo and opens the screen the Me tab's row of the given text opens. */
    private static Activity openFromMeTab(int rowText) throws Exception {
        // Signs in under the demo name; openFromSettings below uses the no-argument form, which
        // keeps whoever is signed in already.
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        EntryProfileFragmentTest.tapRow(me, rowText);
        // getNextStartedActivity pops the intent the Me tab's activity launched, so this must run
        // once per tap.
        return AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
    }

    /** The screen the settings' row of the given text opens, the settings opened from the Me tab of the user signed in now. */
    public static Activity openFromSettings(String row) throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab();
        EntryProfileFragmentTest.tapRow(me, R.string.Settings);
        // The settings activity is itself opened from a recorded intent, and its row click then
        // records the next one read on the last line.
        Activity settings = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        clickRow(settings, row);
        return AppStart.show(shadowOf(settings).getNextStartedActivity());
    }

    /** Clicks the row of the preference list that shows the text. */
    static void clickRow(Activity activity, String text) {
        // Only children currently laid out are scanned, so a row scrolled out of view is reported
        // missing.
        ListView list = activity.findViewById(android.R.id.list);
        // Child indexes count from the first visible row; adding getFirstVisiblePosition turns
        // them into adapter positions, e.g. first visible 3 and child 2 give position 5.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick returns true only when a click listener handled it, so a row
                // that does nothing fails here.
                assertTrue(list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position)));
                return;
            }
        }
        // Reached only when no laid-out row contains the exact text.
        throw new AssertionError("No row " + text);
    }

    /** The signed-in user's info as the directory server holds it. */
    public static String serverUserInfo() throws Exception {
        UserSession session = UserSession.getInstance();
        // The user id goes both in the path and as au_id, and the token goes with it, so this
        // needs a signed-in session.
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/info/" + session.getAuId()
                + "?au_id=" + session.getAuId() + "&token=" + session.getToken());
        try (InputStream in = url.openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole body
            // as one token; an empty body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void pickedBirthdayIsSavedAndShown() throws Exception {
        Activity settings = openFromMeTab(R.string.my_account);
        assertEquals(TapatalkAccountSettingsActivity.class, settings.getClass());
        assertTrue(EntryProfileFragmentTest.clickText(settings.getWindow().getDecorView(),
                settings.getString(R.string.settings_birthday)));
        // The birthday row is expected to open a DatePickerDialog as the latest dialog, otherwise
        // the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is shown and stored as 05.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the screen's texts for up to 10000 ms, because the save finishes asynchronously.
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(settings.getWindow().getDecorView(),
                new ArrayList<String>()).contains("1990-05-17"), 10000));
        // The date must also reach the server, with the same dashed form as the screen.
        assertTrue(serverUserInfo().contains("\"birthday\":\"1990-05-17\""));
    }

    @Test
    public void changedEmailIsSentForConfirmation() throws Exception {
        Activity settings = openFromMeTab(R.string.my_account);
        assertTrue(EntryProfileFragmentTest.clickText(settings.getWindow().getDecorView(), settings.getString(R.string.email)));
        // The email row launches the change screen rather than a dialog.
        Activity change = AppStart.show(shadowOf(settings).getNextStartedActivity());
        assertEquals(UpdateTTIDPwdEmailActivity.class, change.getClass());
        ((EditText) change.findViewById(R.id.et_email)).setText("demo.new@127.0.0.1");
        change.findViewById(R.id.tv_save).performClick();
        // The change screen finishes only after a successful save, so a failed save times out
        // here.
        assertTrue(TestSupport.idleUntil(change::isFinishing, 10000));
        // The toast names the new address through the confirmation_email_send format.
        assertEquals(change.getString(R.string.confirmation_email_send, "demo.new@127.0.0.1"), ShadowToast.getTextOfLatestToast());
        assertTrue(serverUserInfo().contains("\"email\":\"demo.new@127.0.0.1\""));
    }

    /** Taps the account settings row of the ad-consent choice; returns the choices it offers. */
    private static ListView adConsentChoices(Activity settings) {
        assertTrue(EntryProfileFragmentTest.clickText(settings.getWindow().getDecorView(),
                settings.getString(R.string.settings_ad_consent)));
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void adConsentChoiceReachesServer() throws Exception {
        Activity settings = openFromMeTab(R.string.my_account);
        ListView choices = adConsentChoices(settings);
        // Before any change the second choice is checked.
        assertEquals(1, choices.getCheckedItemPosition());
        // Clicks the first choice using a view built by the adapter, since the dialog list may
        // have no laid-out children.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Both the server and the local session must report gdpr 1 before the wait ends.
        assertTrue(TestSupport.idleUntil(() -> serverUserInfo().contains("\"gdpr\":1")
                && UserSession.getInstance().getGdpr() == 1, 10000));
        // Reopening the dialog shows the first choice checked, so the choice was kept.
        assertEquals(0, adConsentChoices(settings).getCheckedItemPosition());
    }

    @Test
    public void publicProfileSwitchReachesServer() throws Exception {
        // The Settings row of the Me tab opens SettingsActivity, whose preference list clickRow
        // can scan.
        Activity settings = openFromMeTab(R.string.Settings);
        assertEquals(SettingsActivity.class, settings.getClass());
        clickRow(settings, settings.getString(R.string.setting_public_profile));
        Activity privacy = AppStart.show(shadowOf(settings).getNextStartedActivity());
        assertEquals(PublicProfileSettingActivity.class, privacy.getClass());
        // Clicking the row toggles the switch; the server reports the disabled state as the string
        // "0", not a number.
        clickRow(privacy, privacy.getString(R.string.setting_public_profile));
        assertTrue(TestSupport.idleUntil(() -> serverUserInfo().contains("\"public_profile_enabled\":\"0\""), 10000));
    }
}
