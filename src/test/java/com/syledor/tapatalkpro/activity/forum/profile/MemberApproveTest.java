/*
 * Signs in as admin, searches members for "pen" and opens the "pending" member's profile. It waits
 * for menu item 59 with the approve title and taps it. It then polls the forum server's in-memory
 * data until that user's approved flag is true.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum's administrator approves a member waiting for approval from the member's profile menu. */
@RunWith(RobolectricTestRunner.class)
public class MemberApproveTest {

    /** Whether the forum stand-in holds the user as approved. */
    @SuppressWarnings("unchecked")
    private static boolean approved(String name) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        // Users are read under the data object's lock; an unknown name counts as not approved, so
        // the wait just keeps polling.
        synchronized (data) {
            for (Object user : ((Map<Integer, Object>) get(data, "users")).values()) {
                // The result unboxes from a Boolean field; a null value there would throw during
                // unboxing.
                if (name.equals(get(user, "name"))) return (Boolean) get(user, "approved");
            }
        }
        return false;
    }

    @Test
    public void adminApprovesPendingMember() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        // This confirms the session is an admin one before the test looks for the approve item.
        assertEquals("admin", home.getForumStatus().getUserType());
        ProfilesActivity profile = (ProfilesActivity) ForumHomeTest.clickRow(
                ForumSearchTest.searchMembers(home, "pen"), "pending");
        // The options menu is filled only after the profile loads, so the item is polled for
        // before its title is checked.
        assertTrue(TestSupport.idleUntil(() -> BanUserTest.offers(profile, 59), 10000));
        assertEquals(profile.getString(R.string.ForumMenuAdapter_topic_menu_approve),
                String.valueOf(shadowOf(profile).getOptionsMenu().findItem(59).getTitle()));

        shadowOf(profile).clickMenuItem(59);
        // Approval reaches the server after the tap returns, so the flag is polled rather than
        // read once.
        assertTrue(TestSupport.idleUntil(() -> approved("pending"), 10000));
    }
}
