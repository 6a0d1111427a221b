package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text shared into a saved forum opens the composer without a subforum: the user searches the
 * forum's subforums, picks one, and the topic is posted there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SubforumPickerTest {

    @Test
    public void sharedTopicGoesToSearchedSubforum() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("demo");
        // a visited forum: its home stores the subforum list the picker searches
        Activity home = ForumHomeTest.open(forum);
        ForumHomeTest.waitFor(home, "Help");
        forum.setFavorite(true);
        ForumRepository.saveForums(Collections.singletonList(forum));
        ObEntryActivityTest.signIn("demo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity share = AppStart.show(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this").setClass(home, ShareToTapatalkActivity.class));
        ((ViewPager) share.findViewById(R.id.viewpager)).setCurrentItem(1);
        ForumHomeTest.waitFor(share, "Standin board");
        ForumPmTest.click(ForumHomeTest.find(share.getWindow().getDecorView(), "Standin board"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = choice.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (share.getString(R.string.start_topic).equals(String.valueOf(items.getItem(i)))) shadowOf(choice).clickOnItem(i);
        }
        TestSupport.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), sent.getComponent().getClassName());
        assertNull(sent.getStringExtra("subforum_id"));

        final Activity create = AppStart.show(sent);
        ((EditText) create.findViewById(R.id.search_edittext)).setText("Hel");
        ForumHomeTest.waitFor(create, "Help");
        ForumPmTest.click(ForumHomeTest.find(create.getWindow().getDecorView(), "Help"));
        assertEquals("Help", ((TextView) create.findViewById(R.id.create_topic_forum_name)).getText().toString());
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Shared link");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Look at this");
        create.findViewById(R.id.newtopic_fab).performClick();
        TestSupport.idleUntil(create::isFinishing, 10000);
        assertEquals(CreateTopicActivity.RESULT_OK, shadowOf(create).getResultCode());

        Activity help = ForumHomeTest.clickRow(home, "Help");
        ForumHomeTest.waitFor(help, "Shared link");
    }
}
