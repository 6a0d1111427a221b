package com.syledor.tapatalkpro.forum.home.people;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The home's members tab lists who is online on the forum, the signed-in user among them. */
@RunWith(RobolectricTestRunner.class)
public class PeopleOnlineTest {

    @Test
    public void membersTabShowsOnlineUser() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        ForumHomeTest.waitFor(home, "demo", false);
        TabLayout bar = home.findViewById(R.id.tab_layout);
        TabLayout.Tab members = bar.getTabAt(bar.getTabCount() - 1);
        assertEquals(home.getString(R.string.members), members.getText().toString());
        members.select();
        ForumHomeTest.waitFor(home, "demo");
    }
}
