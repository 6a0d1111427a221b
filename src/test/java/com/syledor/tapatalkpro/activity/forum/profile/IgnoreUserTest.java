/*
 * profile signs in as one member, searches members by the first three letters of another member's
 * name, opens that row's profile and waits for its member-since text; ForgetPasswordTest reuses
 * it. The test waits for menu item 57 and checks its ignore title, then taps it. It checks the
 * success toast, the is_ignored flag that get_user_info reports, and the item's title switching to
 * unignore.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.view.Menu;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member ignores another from the other's forum profile menu; the forum then lists them as ignored. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreUserTest {

    /** Signed in to the forum as the member, finds the user with the forum's member search and opens their profile. */
    static ProfilesActivity profile(String member, String user) throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum(member));
        // A name shorter than three characters would make substring throw; the search lists the
        // rows that match the prefix.
        Activity search = ForumSearchTest.searchMembers(home, user.substring(0, 3));
        ProfilesActivity profile = (ProfilesActivity) ForumHomeTest.clickRow(search, user);
        // Waiting for the member-since text makes sure the profile has loaded before callers look
        // at its menu.
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
        return profile;
    }

    @Test
    public void memberIgnoresUser() throws Exception {
        ProfilesActivity profile = profile("demo", "admin");
        // The options menu is filled only after the profile loads, so the item is polled for
        // before its title is read.
        assertTrue(TestSupport.idleUntil(() -> BanUserTest.offers(profile, 57), 10000));
        Menu menu = shadowOf(profile).getOptionsMenu();
        assertEquals(profile.getString(R.string.profile_ignore_user), String.valueOf(menu.findItem(57).getTitle()));

        shadowOf(profile).clickMenuItem(57); // handled, though the fragment answers false
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(profile.getString(R.string.ignore_user_success), ShadowToast.getTextOfLatestToast());
        // The flag is read back through the app's own engine, so this confirms the ignore request
        // actually reached the forum.
        assertEquals(Boolean.TRUE, BanUserTest.userInfo(profile.getStatus(), "admin").get("is_ignored"));
        assertEquals(profile.getString(R.string.profile_unignore_user),
                String.valueOf(shadowOf(profile).getOptionsMenu().findItem(57).getTitle()));
    }
}
