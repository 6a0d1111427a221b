/*
 * Shares text or a JPEG into the app the way another app would, resolving the share activity from
 * the manifest. In the share screen's second tab, the test picks "start topic" on the favourite,
 * signed-in forum. The composer opens without a subforum, so its picker lists the forum's
 * subforums, and a search for "Hel" narrows it to Help. startSharedTopic sets up the forum,
 * sign-in and permissions, then returns that composer. post sends the topic and reads its first
 * post back through PollTest.call.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.favforum.ShareToTapatalkActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What is shared into a saved forum opens the composer without a subforum: the user searches the
 * forum's subforums, picks one, the shared text or image comes into the topic, and it is posted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubforumPickerTest {

    /** Shares into the saved forum and taps "start topic" on it in the share screen's groups tab. */
    private CreateTopicActivity startSharedTopic(Intent send) throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("demo");
        forum.setFavorite(true);
        // Saves the forum as a favourite and signs in, which is what puts it in the share screen's
        // list.
        ForumRepository.saveForums(Collections.singletonList(forum));
        ObEntryActivityTest.signIn("demo");
        // Granted up front so the shared image can be read and no permission prompt interrupts the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // resolved through the manifest's intent filters, as another app's share is
        Context app = RuntimeEnvironment.getApplication();
        send.setPackage(app.getPackageName());
        // setPackage restricts resolution to this app. resolveActivity then names the activity
        // whose intent filter takes the share, and the test asserts that it is
        // ShareToTapatalkActivity.
        Activity share = AppStart.show(send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name));
        assertEquals(ShareToTapatalkActivity.class, share.getClass());
        ((ViewPager) share.findViewById(R.id.viewpager)).setCurrentItem(1);
        ForumHomeTest.waitFor(share, "Standin board");
        ForumPmTest.click(ForumHomeTest.find(share.getWindow().getDecorView(), "Standin board"));
        // Runs the tap's posted work so the choice dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = choice.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their string value against the start_topic text, and every
            // matching row is clicked.
            if (share.getString(R.string.start_topic).equals(String.valueOf(items.getItem(i)))) shadowOf(choice).clickOnItem(i);
        }
        // Starting the composer happens asynchronously, so the test peeks without consuming until
        // an intent is recorded.
        TestSupport.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), sent.getComponent().getClassName());
        // No subforum id is passed, which makes the composer show its subforum picker.
        assertNull(sent.getStringExtra("subforum_id"));

        CreateTopicActivity create = (CreateTopicActivity) AppStart.show(sent);
        // the picker lists the forum's subforums as the forum gives them, with nothing to follow
        ForumHomeTest.waitFor(create, "Talk");
        // find returns null when no view shows "FOLLOW", meaning the picker rows carry no follow
        // control.
        assertNull(ForumHomeTest.find(create.getWindow().getDecorView(), "FOLLOW"));
        ((EditText) create.findViewById(R.id.search_edittext)).setText("Hel");
        ForumHomeTest.waitFor(create, "Help");
        ForumPmTest.click(ForumHomeTest.find(create.getWindow().getDecorView(), "Help"));
        // Tapping a search result sets the composer's target subforum, shown in its forum-name
        // field.
        assertEquals("Help", ((TextView) create.findViewById(R.id.create_topic_forum_name)).getText().toString());
        return create;
    }

    /** Posts the topic under the subject and returns its first post as the forum holds it. */
    private HashMap post(CreateTopicActivity create, String subject) throws Exception {
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText(subject);
        create.findViewById(R.id.newtopic_fab).performClick();
        TestSupport.idleUntil(create::isFinishing, 10000);
        // The composer finishes with RESULT_OK only after the forum accepted the topic.
        assertEquals(CreateTopicActivity.RESULT_OK, shadowOf(create).getResultCode());
        String topicId = shadowOf(create).getResultIntent().getStringExtra("topic_id");
        // Element 0 of the thread's posts is the topic's opening post.
        return (HashMap) ((Object[]) PollTest.call(create.getStatus(), "get_thread", topicId, 0, 19).get("posts"))[0];
    }

    @Test
    public void sharedTopicGoesToSearchedSubforum() throws Exception {
        CreateTopicActivity create = startSharedTopic(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this"));
        assertEquals("Look at this", ((EditText) create.findViewById(R.id.create_topic_content)).getText().toString());
        // The shared text must reach the forum unchanged as the post body, which comes back as
        // bytes.
        assertEquals("Look at this", new String((byte[]) post(create, "Shared link").get("post_content")));

        // The new topic must be listed under Help, which proves it went to the searched subforum.
        Activity help = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "Help");
        ForumHomeTest.waitFor(help, "Shared link");
    }

    @Test
    public void sharedImageIsUploadedWithTopic() throws Exception {
        // Writes the JPEG and registers the media provider that the image share reads from.
        File photo = TopicAttachmentTest.photoInMediaStore("harbour.jpg");
        CreateTopicActivity create = startSharedTopic(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        // Posting before the upload finishes would leave the attachment out, so the test waits up
        // to 10000 ms.
        assertTrue(TestSupport.idleUntil(create.attachAdapter::allUploadsFinished, 10000));
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("The harbour.");
        HashMap attachment = (HashMap) ((Object[]) post(create, "Shared photo").get("attachments"))[0];
        // The attachment keeps the shared file's name on the forum.
        assertEquals("harbour.jpg", new String((byte[]) attachment.get("filename")));
    }
}
