package com.syledor.tapatalkpro.activity.forum.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.activity.forum.newtopic.TopicAttachmentTest;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forum avatar: the member uploads one from their own forum profile (upload_avatar to the forum
 * stand-in); another member taps it on that profile, sees it full screen and saves it; the member
 * removes it (remove_avatar).
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAvatarTest {

    /** The forum profile of the member, found by the member search of the user's forum home. */
    private static Activity profile(String user, String member) throws Exception {
        TapatalkForum forum = ForumHomeTest.forum(user);
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, member.substring(0, 3));
        Activity profile = ForumHomeTest.clickRow(search, member);
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
        return profile;
    }

    @Test
    public void avatarIsUploadedThenViewedFullScreenAndSaved() throws Exception {
        TopicAttachmentTest.photoInMediaStore("face.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity mine = profile("demo", "demo");
        mine.findViewById(R.id.avatar).performClick();
        AlertDialog from = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(from).clickOnItem(0);
        TopicAttachmentTest.pickFirstPhoto(mine);
        // After the upload the profile reloads the member, now with the forum's avatar address.
        ProfileFragment fragment = (ProfileFragment) ((ProfilesActivity) mine).getSupportFragmentManager().getFragments().get(0);
        assertTrue(TestSupport.idleUntil(() -> !fragment.forumUser.getIconUrl().isEmpty(), 10000));

        // Another member, signed in on another device, opens the profile.
        ForumStatusManager.getInstance().removeStatus(1);
        Activity theirs = profile("admin", "demo");
        theirs.findViewById(R.id.avatar).performClick();
        Activity full = AppStart.show(shadowOf(theirs).getNextStartedActivity());
        assertEquals(ImageViewFullScreenActivity.class, full.getClass());
        View loading = full.findViewById(R.id.progress);
        assertTrue(TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
        shadowOf(full).clickMenuItem(1);
        assertEquals(full.getString(R.string.save_photo_to_device), ShadowToast.getTextOfLatestToast());

        // The member removes it again from their own profile, and the forum drops it.
        ForumStatusManager.getInstance().removeStatus(1);
        Activity again = profile("demo", "demo");
        again.findViewById(R.id.avatar).performClick();
        TopicAttachmentTest.chooseAction(ForumMenuAdapter.ACTION_REMOVE);
        assertTrue(TestSupport.idleUntil(() -> again.getString(R.string.remove_avatar_success)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("", BanUserTest.userInfo(((ProfilesActivity) again).getStatus(), "demo").get("icon_url"));
    }
}
