package com.syledor.tapatalkpro.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertTrue;

/** The Inbox tab of a signed-in user lists the conversations of their saved forum account (MessageLoader). */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void inboxShowsTheForumsConversations() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObEntryActivityTest.signIn("admin");
        TapatalkForum forum = new TapatalkForum();
        forum.setId(5151);
        forum.setName("Stand-in forum");
        forum.setUrl(TestSupport.servers().forumUrl);
        forum.setUserName("demo");
        forum.setPassword("demo");
        forum.setUserId("2");
        forum.setFavorite(true);
        ForumRepository.saveForums(Collections.singletonList(forum));

        // as onboarding opens it: the account info was just loaded, so the inbox refreshes at once
        final Activity home = AppStart.show(new Intent(app, AccountEntryActivity.class)
                .putExtra("location_tag", "inbox").putExtra("skip_get_user_info", true));
        // the stand-in forum has conversations, so its inbox is read with get_conversations
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(home, "Meetup"), 20000));
        assertTrue(ForumPmTest.shows(home, "Shall we meet on Friday?"));
    }
}
