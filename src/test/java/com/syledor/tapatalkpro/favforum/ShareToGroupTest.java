/*
 * Shares text into a group's private-message composer. It signs in, saves a forum marked as a
 * favorite, grants the storage and camera permissions, and opens the share screen with the text
 * intent. It then switches the pager to its second page, waits for the forum's name, taps it, and
 * picks the last item of the dialog that appears. It waits for the started intent, which must open
 * CreateMessageActivity while the share screen finishes. The composer must then show the shared
 * text as its body.
 */
package com.syledor.tapatalkpro.favforum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.feedlist.ForumTopicListsTest;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen's groups tab lists the user's groups; picking one and "start PM" opens its PM composer with the shared text. */
@RunWith(RobolectricTestRunner.class)
public class ShareToGroupTest {

    @Test
    public void pickedGroupOpensPmComposer() throws Exception {
        ObEntryActivityTest.signIn("demo");
        TapatalkForum forum = ForumTopicListsTest.demoForum(5151);
        // Marked as a favorite before saving, so the groups tab is expected to find it among the
        // user's groups.
        forum.setFavorite(true);
        ForumRepository.saveForums(Collections.singletonList(forum));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity share = AppStart.show(ShareToTapatalkActivityTest.sharedText());

        ((ViewPager) share.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(share.getWindow().getDecorView(), "Stand-in forum") != null, 15000));
        ForumPmTest.click(ForumPmTest.find(share.getWindow().getDecorView(), "Stand-in forum"));
        // The index is taken from the item count, so the last item ("start PM") is chosen even if
        // items are added above it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length - 1);
        // A one-element array lets the lambda store the intent. getNextStartedActivity consumes
        // the intent, so it must be kept from the poll that finds it.
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(share).getNextStartedActivity()) != null, 15000));
        assertEquals(CreateMessageActivity.class.getName(), next[0].getComponent().getClassName());
        // The share screen closes itself once it hands the text over.
        assertTrue(share.isFinishing());
        // The shared text is the new message's body.
        Activity compose = AppStart.show(next[0]);
        // "Look at this" is the EXTRA_TEXT that sharedText puts in the intent.
        assertEquals("Look at this", ((EditText) compose.findViewById(R.id.create_content)).getText().toString());
    }
}
