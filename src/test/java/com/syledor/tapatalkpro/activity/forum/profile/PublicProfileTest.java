/*
 * Opens a followed user's public profile from the Me tab's following list, then blocks and
 * unblocks that user from the options menu. Each step is checked twice: by the toast the app
 * shows, and by a direct HTTP request to the directory server for its blocking flag. The client's
 * message and the server's state must therefore agree.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user followed opens from the following list on their directory public profile; blocking and unblocking them. */
@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {

    /** Whether the signed-in user blocks the user, as the directory stand-in answers it. */
    public static boolean blocking(int target) throws Exception {
        // The query carries the target's id together with the current session's au_id and token,
        // so the answer is about the signed-in user.
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/public_profile?target_au_id=" + target
                + "&au_id=" + UserSession.getInstance().getAuId() + "&token=" + UserSession.getInstance().getToken());
        // try-with-resources closes the stream. An HTTP error status makes openStream throw an
        // IOException, which fails the test.
        try (InputStream in = url.openStream()) {
            // Reads the whole body as UTF-8 and returns data.blocking; a missing key throws a
            // JSONException instead of returning false.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getBoolean("blocking");
        }
    }

    /** Picks the menu item and answers yes in the dialog it opens; waits for the toast. */
    private static String confirm(Activity profile, int item) throws Exception {
        // Clearing toasts first means the wait below only succeeds on a toast raised by this
        // action, not one left over from an earlier step.
        ShadowToast.reset();
        assertTrue(shadowOf(profile).clickMenuItem(item));
        // The click just made opens the latest dialog, and pressing its positive button sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void followedUserProfileBlocks() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        me.getView().findViewById(R.id.profile_item_following_area).performClick();
        Activity list = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        Activity profile = ForumHomeTest.clickRow(list, "admin");
        assertEquals(PublicProfilesActivity.class, profile.getClass());
        ForumHomeTest.waitFor(profile, "admin");
        // Runs pending main-looper work so the loaded profile has settled before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        int admin = 1;
        // Order matters: the item that yields the unblocked toast is only tried after the block
        // has taken effect on the server.
        assertEquals(profile.getString(R.string.blocked), confirm(profile, 100006));
        assertTrue(blocking(admin));
        assertEquals(profile.getString(R.string.unblocked), confirm(profile, 100007));
        assertTrue(!blocking(admin));
    }
}
