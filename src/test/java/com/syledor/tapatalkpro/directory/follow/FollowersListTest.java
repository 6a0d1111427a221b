/*
 * As admin, who starts following no one, opens the followers list, follows demo back from demo's
 * row, waits for the directory to count one followee, then removes that follow directly through
 * the directory so later tests again see zero.
 */
package com.syledor.tapatalkpro.directory.follow;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Me tab's followers list: shows who follows the user; following one back from its row. */
@RunWith(RobolectricTestRunner.class)
public class FollowersListTest {

    @Test
    public void followersListFollowsBack() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("admin");
        int auId = UserSession.getInstance().getAuId();
        // The precondition of zero followees makes the count of one below come from the click.
        assertEquals(0, FollowListActivityTest.followingCount(auId));
        // From the follower area, clickFollowIn also asserts that the button starts in the
        // not-following state.
        FollowListActivityTest.clickFollowIn(me, R.id.profile_item_follower_area, "demo");
        assertTrue(TestSupport.idleUntil(() -> FollowListActivityTest.followingCount(auId) == 1, 15000));
        // Puts the stand-in back as it was for the other tests.
        new URL(TestSupport.servers().directoryUrl + "/api/user/follow/remove?target_au_id=2&au_id=" + auId
                + "&token=" + UserSession.getInstance().getToken()).openStream().close();
        // The removal endpoint has already answered when the stream closes, so the count is read
        // without waiting.
        assertEquals(0, FollowListActivityTest.followingCount(auId));
    }
}
