package com.syledor.tapatalkpro.directory.follow;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's following list: shows whom the user follows; unfollowing from a row. */
@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {

    /** How many users the user follows, as the directory stand-in counts them. */
    static int followingCount(int auId) throws Exception {
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/following/list?target_au_id=" + auId);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getInt("count");
        }
    }

    /** Opens the Me tab's list behind the area, waits for the user's row and clicks its follow button. */
    public static Activity clickFollowIn(EntryProfileFragment me, int area, String user) throws Exception {
        me.getView().findViewById(area).performClick();
        Activity list = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        assertEquals(FollowListActivity.class, list.getClass());
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(list.getWindow().getDecorView(),
                new ArrayList<String>()).contains(user), 15000));
        // the row's follow button shows, in the user's follow state
        FollowButton follow = list.findViewById(R.id.person_item_follow);
        assertTrue(follow.isShown());
        assertEquals(area == R.id.profile_item_following_area, follow.isFollowing());
        follow.performClick();
        return list;
    }

    @Test
    public void followingListUnfollows() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        int auId = UserSession.getInstance().getAuId();
        assertEquals(1, followingCount(auId));
        Activity list = clickFollowIn(me, R.id.profile_item_following_area, "admin");
        assertTrue(TestSupport.idleUntil(() -> followingCount(auId) == 0, 15000));
        // On one's own following list the unfollowed user's row goes.
        assertTrue(TestSupport.idleUntil(() -> !AppStart.texts(list.getWindow().getDecorView(),
                new ArrayList<String>()).contains("admin"), 5000));
        // Puts the stand-in back as it was for the other tests.
        new URL(TestSupport.servers().directoryUrl + "/api/user/follow/add?target_au_id=1&au_id=" + auId
                + "&token=" + UserSession.getInstance().getToken()).openStream().close();
        assertEquals(1, followingCount(auId));
    }
}
