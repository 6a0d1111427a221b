package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.api.UserSearchTask;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A moderator bans a member from the member's profile with a reason, then lifts the ban again. */
@RunWith(RobolectricTestRunner.class)
public class BanUserTest {

    @Test
    public void moderatorBansAndLiftsBan() throws Exception {
        Activity profile = demoProfileForAdmin();
        assertTrue(shadowOf(profile).clickMenuItem(54));
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(BanUserActivity.class.getName(), sent.getComponent().getClassName());
        final Activity ban = AppStart.show(sent);
        ((EditText) ban.findViewById(R.id.banuser_reason)).setText("spam links");
        shadowOf(ban).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(ban::isFinishing, 10000));
        assertEquals(ban.getString(R.string.ban_successful_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ban).getResultIntent().getBooleanExtra("isBan", false));

        ForumStatus status = ((BanUserActivity) ban).getStatus();
        assertEquals(Boolean.TRUE, userInfo(status, "demo").get("is_ban"));

        AtomicReference<Boolean> lifted = new AtomicReference<>();
        new UserSearchTask(profile, status, PollTest.text(userInfo(status, "demo").get("user_id"))).execute(lifted::set);
        assertTrue(TestSupport.idleUntil(() -> lifted.get() != null, 10000));
        assertTrue(lifted.get());
        assertEquals(Boolean.FALSE, userInfo(status, "demo").get("is_ban"));
    }

    /** Moderator "admin" finds "demo" with the forum's member search and opens their profile. */
    public static Activity demoProfileForAdmin() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, "dem");
        Activity profile = ForumHomeTest.clickRow(search, "demo");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
        return profile;
    }

    /** The forum's get_user_info answer for the user, asked through the app's engine. */
    public static HashMap userInfo(ForumStatus status, String name) throws Exception {
        return PollTest.call(status, "get_user_info", name.getBytes());
    }
}
