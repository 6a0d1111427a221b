/*
 * Sets the forum server to require a moderator login, then deletes a topic as admin from its Help
 * card. Once confirmed, the delete brings up the moderator login dialog instead of deleting at
 * once. The test fills that dialog's field, confirms, and polls get_thread until the forum reports
 * the topic deleted.
 */
package com.syledor.tapatalkpro.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ProtectedSubforumTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static com.syledor.tapatalkpro.activity.forum.newtopic.PollTest.call;
import static com.syledor.tapatalkpro.moderation.Moderation2Test.moderate;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum that wants moderators to log in as moderator first: deleting a topic asks for it, then deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ModeratorLoginTest {

    private static final String AVATAR = "How do I change my avatar?";

    @Test
    public void deleteAsksForModeratorLogin() throws Exception {
        // The flag is set on the server before the forum is opened, so the delete in this test
        // meets the login demand.
        TestSupport.servers().forum.modLoginRequired = true;
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("admin")), "Help");
        moderate(help, AVATAR, help.getString(R.string.ForumMenuAdapter_topic_menu_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits up to ten seconds for the latest dialog to carry the moderator login title.
        assertTrue(TestSupport.idleUntil(() -> help.getString(R.string.login_mod_dialog_title)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())), 10000));
        AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The field is found in the dialog's view tree and given admin.
        ProtectedSubforumTest.field(login.getWindow().getDecorView()).setText("admin");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The topic id comes from the forum's own search for avatar, taking the first hit, and not
        // from the list.
        Object[] hits = (Object[]) call(((ForumToolbarActivity) help).getStatus(), "search_topic", "avatar".getBytes(), 0, 19).get("topics");
        String topicId = (String) ((HashMap) hits[0]).get("topic_id");
        // Polls the thread until is_deleted reads true.
        assertTrue(TestSupport.idleUntil(() -> Boolean.TRUE.equals(call(((ForumToolbarActivity) help).getStatus(), "get_thread", topicId, 0, 19).get("is_deleted")), 10000));
    }
}
