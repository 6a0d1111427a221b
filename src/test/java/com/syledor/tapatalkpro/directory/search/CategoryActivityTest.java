package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Browsing a category as the feed's explore card opens it: its sub-categories and the groups found for it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Test
    public void categoryListsGroupsThatOpen() throws Exception {
        ObEntryActivityTest.signIn("demo");
        InterestTag category = InterestTag.getTag(new JSONObject(
                "{\"id\":3,\"tag\":\"technology\",\"tag_display\":\"Technology\",\"child\":[{\"id\":4,\"tag\":\"Phones\"}]}"));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryActivity.start(feed, category);
        Activity browse = AppStart.show(shadowOf(feed).getNextStartedActivity());
        assertEquals(CategoryActivity.class, browse.getClass());
        ForumHomeTest.waitFor(browse, "Phones");
        Activity forum = ForumHomeTest.clickRow(browse, "Stand-in forum");
        assertEquals(SlidingMenuActivity.class, forum.getClass());
    }
}
