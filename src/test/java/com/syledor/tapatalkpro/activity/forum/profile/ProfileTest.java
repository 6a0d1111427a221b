package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;

import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));
    }
}
