package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's followers list: shows who follows the user; following one back from its row. */
@RunWith(RobolectricTestRunner.class)
public class FollowersListTest {

    @Test
    public void followersListFollowsBack() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("admin");
        int auId = UserSession.getInstance().getAuId();
        assertEquals(0, FollowListActivityTest.followingCount(auId));
        me.getView().findViewById(R.id.profile_item_follower_area).performClick();
        Activity list = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        assertEquals(FollowListActivity.class, list.getClass());
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(list.getWindow().getDecorView(),
                new ArrayList<String>()).contains("demo"), 15000));

        View follow = list.findViewById(R.id.person_item_follow);
        follow.performClick();
        assertTrue(TestSupport.idleUntil(() -> FollowListActivityTest.followingCount(auId) == 1, 15000));
        // Puts the stand-in back as it was for the other tests.
        new URL(TestSupport.servers().directoryUrl + "/api/user/follow/remove?target_au_id=2&au_id=" + auId
                + "&token=" + UserSession.getInstance().getToken()).openStream().close();
        assertEquals(0, FollowListActivityTest.followingCount(auId));
    }
}
