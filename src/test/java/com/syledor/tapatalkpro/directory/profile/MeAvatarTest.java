/*
 * Changes the signed-in user's avatar from the Me tab and then removes it in the account settings,
 * checking the result on the directory each time. choose clicks a row of the latest picture-source
 * dialog by its position. The upload is checked by downloading the avatar URL and comparing its
 * bytes with the photo file. The removal is checked by the toast and by signing in over HTTP and
 * reading the avatar field the directory returns.
 */
package com.syledor.tapatalkpro.directory.profile;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.TopicAttachmentTest;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.settings.TapatalkAccountSettingsActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My avatar: changed from the Me tab with a photo of the device (uploaded to the directory
 * stand-in), then removed in my account settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeAvatarTest {

    /** Clicks the row of the shown picture-source dialog. */
    private static void choose(int which) {
        // The latest dialog is taken as an AppCompat AlertDialog so its ListView of sources can be
        // reached.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view for the row, so the adapter builds a fresh one for that
        // position. The position is also passed as the id.
        rows.performItemClick(rows.getAdapter().getView(which, null, rows), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void avatarIsChangedFromMeTabAndRemoved() throws Exception {
        File photo = TopicAttachmentTest.photoInMediaStore("me.jpg");
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        // The grants come before the tap on the avatar, which leads on to picking a picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = me.getActivity();
        me.getView().findViewById(R.id.rv_avatar).performClick();
        // Row 1 of the source dialog leads to the device photo that is picked next.
        choose(1);
        TopicAttachmentTest.pickFirstPhoto(host);
        UserProfile profile = UserProfile.getInstance(host);
        // Waits until the profile holds a non-empty avatar URL, which happens once the upload has
        // answered.
        assertTrue(TestSupport.idleUntil(() -> !profile.getAvatar().isEmpty(), 10000));
        // Downloads the served avatar and compares it byte for byte with the photo's file.
        try (InputStream in = new URL(profile.getAvatar()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        assertTrue(EntryProfileFragmentTest.clickText(me.getView(), me.getString(R.string.my_account)));
        Activity account = AppStart.show(shadowOf(host).getNextStartedActivity());
        assertEquals(TapatalkAccountSettingsActivity.class, account.getClass());
        assertTrue(EntryProfileFragmentTest.clickText(account.getWindow().getDecorView(),
                account.getString(R.string.settings_profile_picture)));
        // Row 2 of the profile-picture dialog removes the avatar.
        choose(2);
        assertTrue(TestSupport.idleUntil(() -> profile.getAvatar().isEmpty(), 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account.getString(R.string.remove_avatar_success), ShadowToast.getTextOfLatestToast());
        // The directory itself must hold an empty avatar, not only the app's profile.
        assertEquals("", directoryAvatar("demo"));
    }

    /** The avatar the directory stand-in holds for the user, as its sign-in answers it. */
    private static String directoryAvatar(String user) throws Exception {
        // Signs in with the user name and, as the password, the name's UTF-8 bytes in Base64.
        // NO_WRAP keeps the encoded text free of line breaks so it fits in the query. The answer's
        // data.avatar field is returned.
        URL url = new URL(TestSupport.servers().directoryUrl + "/v2/signin?username=" + user + "&password="
                + Base64.encodeToString(user.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data")
                    .getString("avatar");
        }
    }
}
