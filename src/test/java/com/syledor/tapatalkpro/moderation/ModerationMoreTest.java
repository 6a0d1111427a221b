/*
 * Runs further moderation actions as admin and checks each one by asking the forum for the thread
 * or user through the screen's ForumStatus. Topic actions go through Moderation2Test.moderate on a
 * subforum card. Each is then confirmed by polling get_thread, for up to ten seconds, until the
 * wanted flag or field changes. The post delete instead starts from a long press inside the thread
 * and walks a chain of dialogs, each taken as the latest dialog after the main looper has idled.
 */
package com.syledor.tapatalkpro.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.syledor.tapatalkpro.activity.forum.newtopic.PollTest.call;
import static com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest.click;
import static com.syledor.tapatalkpro.moderation.Moderation2Test.moderate;
import static com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest.row;
import static com.syledor.tapatalkpro.activity.forum.newtopic.PollTest.text;
import static com.syledor.tapatalkpro.moderation.Moderation2Test.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A moderator deletes and undeletes, unapproves and approves, prefixes and merges topics from their
 * card's moderate menu, and deletes a post banning its author; the forum stand-in keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ModerationMoreTest {

    /**
     * Title of the Help topic that the delete, approve and post-delete tests act on.
     */
    private static final String AVATAR = "How do I change my avatar?";

    @Test
    public void deleteUndeleteUnapproveApprove() throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("admin")), "Help");
        // Kept for the direct get_thread checks that follow each action.
        ForumStatus status = ((ForumToolbarActivity) help).getStatus();
        // The id is taken while the topic is still listed normally, before any action changes its
        // state.
        String id = topic(help, AVATAR).getId();

        // Delete asks for confirmation, which the positive button on the next line gives.
        moderate(help, AVATAR, help.getString(R.string.ForumMenuAdapter_topic_menu_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the forum's thread until is_deleted reads true.
        assertTrue(TestSupport.idleUntil(() -> Boolean.TRUE.equals(call(status, "get_thread", id, 0, 19).get("is_deleted")), 10000));

        // The assert requires clickMenuItem to report the item as handled; the wait after it holds
        // until the list shows the topic again, marked deleted, so that its card can be used for
        // undelete.
        assertTrue(shadowOf(help).clickMenuItem(1008));
        assertTrue(TestSupport.idleUntil(() -> topic(help, AVATAR).isDeleted(), 10000));
        // Undelete is taken from the card of the deleted topic, and is_deleted must then read
        // false.
        moderate(help, AVATAR, help.getString(R.string.ForumMenuAdapter_topic_menu_undelete));
        assertTrue(TestSupport.idleUntil(() -> Boolean.FALSE.equals(call(status, "get_thread", id, 0, 19).get("is_deleted")), 10000));

        // Unapprove and approve are checked the same way: is_approved must go false and then true.
        moderate(help, AVATAR, help.getString(R.string.ThreadActivity_dlgitem_unapprove));
        assertTrue(TestSupport.idleUntil(() -> Boolean.FALSE.equals(call(status, "get_thread", id, 0, 19).get("is_approved")), 10000));
        moderate(help, AVATAR, help.getString(R.string.ForumMenuAdapter_topic_menu_approve));
        assertTrue(TestSupport.idleUntil(() -> Boolean.TRUE.equals(call(status, "get_thread", id, 0, 19).get("is_approved")), 10000));
    }

    @Test
    public void prefixThenMerge() throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("admin")), "Talk");
        ForumStatus status = ((ForumToolbarActivity) talk).getStatus();
        // Both ids are read before the rename and merge; Which colour? is found through the list
        // that holds the Hello row.
        String hello = topic(talk, "Hello everyone").getId();
        String colour = topic(talk, "Hello everyone", "Which colour?").getId();

        moderate(talk, "Hello everyone", talk.getString(R.string.rename_topic));
        // The rename item starts the title screen, which is shown by hand from the started intent.
        Activity edit = AppStart.show(shadowOf(talk).getNextStartedActivity());
        // The prefix list fills in after the screen opens, so the test waits for the Question
        // label before looking for it.
        ForumHomeTest.waitFor(edit, "Question");
        View prefix = ForumHomeTest.find(edit.getWindow().getDecorView(), "Question");
        ((View) prefix.getParent()).findViewById(R.id.prefix_checkbox).performClick();
        // Menu item 0 saves with the ticked prefix; the wait holds until get_thread reports
        // Question as the thread's prefix.
        shadowOf(edit).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(() -> "Question".equals(text(call(status, "get_thread", hello, 0, 19).get("prefix"))), 10000));

        moderate(talk, "Hello everyone", talk.getString(R.string.moderation_topic_dialog_merge));
        Activity merge = AppStart.show(shadowOf(talk).getNextStartedActivity());
        ListView targets = merge.findViewById(R.id.lv_listview);
        // The merge targets load after the screen opens, so the test waits for a non-zero count
        // before searching.
        assertTrue(TestSupport.idleUntil(() -> targets.getCount() > 0, 10000));
        int target = -1;
        // Keeps the last row equal to Which colour?; if there is none, target stays -1.
        for (int i = 0; i < targets.getCount(); i++) if ("Which colour?".equals(targets.getItemAtPosition(i))) target = i;
        shadowOf(targets).performItemClick(target);
        assertTrue(TestSupport.idleUntil(merge::isFinishing, 10000));
        // The merge screen must close with RESULT_OK once the merge is done.
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        // After the merge the target thread must hold more than one post; on failure the assert
        // message shows the count.
        assertTrue(String.valueOf(call(status, "get_thread", colour, 0, 19).get("total_post_num")),
                ((Number) call(status, "get_thread", colour, 0, 19).get("total_post_num")).intValue() > 1);
    }

    @Test
    public void deletePostBanningAuthor() throws Exception {
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("admin")), "Help");
        // Opens the AVATAR topic's thread from the Help list.
        Activity thread = ForumHomeTest.clickRow(help, AVATAR);
        // The long-pressed row is the topic's first post, and the ban checked at the end is on
        // demo.
        row(thread, "Where is the setting?").performLongClick();
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), thread.getString(R.string.ThreadActivity_dlgitem_delete));
        // The first post takes the topic with it: a confirmation comes before the delete dialog.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete dialog appear after the confirmation closes.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog delete = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The delete_other_post control in the delete dialog leads on to a ban dialog, which is
        // picked up after the looper idles again.
        delete.findViewById(R.id.delete_other_post).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ban = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ban.findViewById(R.id.ban_reason)).setText("spam");
        // The ban is sent with its reason; the check then polls get_user_info for demo until
        // is_ban reads true.
        ban.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumStatus status = ((ForumToolbarActivity) thread).getStatus();
        assertTrue(TestSupport.idleUntil(() -> Boolean.TRUE.equals(call(status, "get_user_info", "demo").get("is_ban")), 10000));
    }
}
