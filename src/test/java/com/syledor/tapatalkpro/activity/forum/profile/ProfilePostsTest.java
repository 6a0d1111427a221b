/*
 * Opens a profile with IgnoreUserTest.profile, passing demo and admin, then checks by polling for
 * text that tapping the post count lists two topics and that selecting the second header tab lists
 * a reply. ForumHomeTest helpers do both the waiting and the text matching.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.graphics.Rect;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A member's profile opens their topics from the post count, and their replies on the second tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePostsTest {

    @Test
    public void profileListsUsersTopicsAndReplies() throws Exception {
        Activity profile = IgnoreUserTest.profile("demo", "admin");
        // The visible-rect check comes first because performClick works on hidden or off-screen
        // views too, so only this assertion proves the post count can be reached.
        assertTrue(profile.findViewById(R.id.post_lay).getGlobalVisibleRect(new Rect()));
        profile.findViewById(R.id.post_lay).performClick();
        ForumHomeTest.waitFor(profile, "Board rules");
        ForumHomeTest.waitFor(profile, "Welcome to the board");

        TabLayout tabs = profile.findViewById(R.id.entry_profile_header_tab);
        // Index 1 is the second tab; getTabAt returns null past the last tab, so a header with one
        // tab fails here with an exception.
        tabs.getTabAt(1).select();
        ForumHomeTest.waitFor(profile, "Welcome, demo!");
    }
}
