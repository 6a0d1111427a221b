/*
 * A moderator's reply delete: a long press on a reply opens the post menu, and its delete item
 * opens the reason dialog, where the test sets a reason, ticks hard_delete and confirms. The
 * result is read from the thread's own list and from the latest toast.
 */
package com.syledor.tapatalkpro.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A moderator deletes a reply from a thread through the post menu's delete dialog; the forum drops it. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    @Test
    public void moderatorDeletesReplyWithReason() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("admin"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        Activity thread = ForumHomeTest.clickRow(help, "How do I change my avatar?");
        String reply = "Open your profile and tap the picture.";
        TopicSubscribeTest.row(thread, reply).performLongClick();
        TopicSubscribeTest.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), thread.getString(R.string.ThreadActivity_dlgitem_delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The delete dialog is recognised by its title before its fields are filled.
        assertEquals(thread.getString(R.string.delete_reason_dialog_title), shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.delete_reason)).setText("answered elsewhere");
        dialog.findViewById(R.id.hard_delete).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first post must still show while the reply is gone; the first wait also gives the
        // thread time to reload before the second one.
        ForumHomeTest.waitFor(thread, "Where is the setting?");
        ForumHomeTest.waitFor(thread, reply, false);
        // The toast is read only after both waits, once the delete has been reported.
        assertEquals(thread.getString(R.string.delete_post_successful_msg), ShadowToast.getTextOfLatestToast());
    }
}
