package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.api.UserSearchTask;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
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
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, "dem");
        Activity profile = ForumHomeTest.clickRow(search, "demo");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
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
        assertEquals(Boolean.TRUE, userInfo(status).get("is_ban"));

        AtomicReference<Boolean> lifted = new AtomicReference<>();
        new UserSearchTask(profile, status, text(userInfo(status).get("user_id"))).execute(lifted::set);
        assertTrue(TestSupport.idleUntil(() -> lifted.get() != null, 10000));
        assertTrue(lifted.get());
        assertEquals(Boolean.FALSE, userInfo(status).get("is_ban"));
    }

    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
    }

    /** The forum's get_user_info answer for "demo", asked through the app's engine. */
    private static HashMap userInfo(ForumStatus status) throws Exception {
        AtomicReference<EngineResponse> answer = new AtomicReference<>();
        new TapatalkEngine(new AbstractEngineCallback<Object>() {
            @Override
            public void onResponse(EngineResponse<Object> response) {
                answer.set(response);
            }
        }, status, RuntimeEnvironment.getApplication(), null)
                .call("get_user_info", new ArrayList<Object>(Arrays.asList("demo".getBytes())));
        assertTrue(TestSupport.idleUntil(() -> answer.get() != null, 10000));
        return (HashMap) answer.get().getResponse();
    }
}
