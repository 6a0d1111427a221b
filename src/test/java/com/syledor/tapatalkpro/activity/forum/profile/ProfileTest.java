/*
 * Reaches ProfilesActivity by three routes: a member search, a profile link given to
 * LinkNavigator, and an intent rebuilt under an ActivityController. Each route confirms the page
 * loaded by waiting for the member's name and the member-since label. The last test also recreates
 * the activity twice. It counts the label among all texts in the view tree, then checks that back
 * from the posts list returns to the profile instead of finishing the activity.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.view.KeyEvent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;

import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.link.LinkNavigator;

import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member found by the forum's member search opens on their forum profile, loaded from the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void memberSearchOpensProfile() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity search = ForumSearchTest.searchMembers(home, "adm");
        Activity profile = ForumHomeTest.clickRow(search, "admin");
        assertEquals(ProfilesActivity.class, profile.getClass());
        ForumHomeTest.waitFor(profile, "admin");
        // The member-since label is read from resources, so the wait matches whatever string the
        // test's configuration resolves.
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
    }

    /** A link to a member's profile, tapped in a post, opens that member's forum profile. */
    @Test
    public void profileLinkOpensProfile() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        // The uid=1 parameter selects the member, and the waits below expect that member to be
        // admin.
        LinkNavigator.openLink(home, TestSupport.servers().forumUrl + "?location=profile&uid=1");
        // Opening the link is asynchronous, so the test polls up to 10 seconds; peek leaves the
        // intent queued for the getNextStartedActivity call below.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
        Activity profile = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(ProfilesActivity.class, profile.getClass());
        ForumHomeTest.waitFor(profile, "admin");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
    }

    /** A profile recreated (the device turned) shows once; its posts, recreated too, go back to it. */
    @Test
    public void recreatedProfileShowsOnce() throws Exception {
        // Reuses the intent of a profile opened by the helper to build a second activity under a
        // controller, because only a controller can recreate it.
        ActivityController<ProfilesActivity> controller = Robolectric.buildActivity(ProfilesActivity.class,
                IgnoreUserTest.profile("demo", "admin").getIntent()).setup();
        ForumHomeTest.waitFor(controller.get(), controller.get().getString(R.string.member_since));
        // recreate() destroys the activity and rebuilds it from saved state. Restored content plus
        // freshly added content could both show, which the count below would catch.
        ProfilesActivity profile = controller.recreate().get();
        String memberSince = profile.getString(R.string.member_since);
        ForumHomeTest.waitFor(profile, memberSince);
        // Exactly one occurrence among all texts under the decor view means the profile header was
        // not added twice after recreation.
        assertEquals(1, Collections.frequency(AppStart.texts(profile.getWindow().getDecorView(), new ArrayList<String>()), memberSince));

        profile.findViewById(R.id.post_lay).performClick();
        ForumHomeTest.waitFor(profile, "Board rules");
        // A second recreate while the posts list is shown checks that this list is restored in
        // place, not the profile.
        profile = controller.recreate().get();
        ForumHomeTest.waitFor(profile, "Board rules");
        // Back goes straight to onKeyDown. The profile must reappear and the activity must stay
        // open, so the posts list has to sit above the profile within this activity.
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ForumHomeTest.waitFor(profile, memberSince);
        assertFalse(profile.isFinishing());
    }
}
