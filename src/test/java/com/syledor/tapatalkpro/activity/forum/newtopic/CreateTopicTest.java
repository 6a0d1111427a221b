/*
 * Walks the new-topic flow. From "News", the floating button starts CreateTopicActivity, where the
 * subject and body are typed and sent with a button of the same id. That screen then finishes with
 * a toast and a result carrying the new topic's id. A fresh subforum screen must then list the
 * topic. The h1200dp qualifier runs it on a tall screen.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A new topic started from a subforum's new-topic button, posted to the forum stand-in and listed in the subforum. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CreateTopicTest {

    @Test
    public void newTopicIsPostedAndListed() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity news = ForumHomeTest.clickRow(home, "News");
        ForumHomeTest.waitFor(news, "Board rules");
        // Robolectric only records the started intent, so it is read back and started by hand on
        // the next lines.
        news.findViewById(R.id.newtopic_fab).performClick();
        Intent sent = shadowOf(news).getNextStartedActivity();
        assertEquals(CreateTopicActivity.class.getName(), sent.getComponent().getClassName());
        final Activity create = AppStart.show(sent);
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Where are the settings?");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("I can't find the settings page.");
        // The create screen uses the same newtopic_fab id for its send button.
        create.findViewById(R.id.newtopic_fab).performClick();
        // The wait's result is not asserted; the toast and result checks below fail instead if
        // posting never finished.
        TestSupport.idleUntil(create::isFinishing, 10000);
        assertEquals(create.getString(R.string.new_topic_posted), ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(create).getResultIntent();
        // A non-empty topic_id shows the post went through; if the extra is absent, isEmpty
        // throws.
        assertFalse(result.getStringExtra("topic_id").isEmpty());

        // Copies the News intent, keeping its subforum extra, and starts a new screen, so the list
        // loads fresh from the forum.
        Activity again = AppStart.show(new Intent(news.getIntent()).setClass(news, SubForumActivity.class));
        ForumHomeTest.waitFor(again, "Where are the settings?");
    }
}
