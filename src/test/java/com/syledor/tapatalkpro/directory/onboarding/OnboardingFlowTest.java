/*
 * Drives a fresh device through onboarding with Robolectric. The welcome screen's start button
 * leads to the interest picker, where "technology" is picked, and then to the forum list. The
 * people step follows when the app shows it, and the flow ends on the join screen. Each hop goes
 * through next, which polls the current activity's shadow for the intent it started and then shows
 * that intent as a new activity, so the screens must be advanced in this order. endScreen is
 * public so other tests can start from the join screen.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: pick an interest, take the forums found for it, see people, and reach the join screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowTest {

    /**
     * Gathers every text under the window's decor view through AppStart.texts and looks for an
     * exact match, so a partial string is not found.
     */
    static boolean shows(Activity a, String text) {
        return AppStart.texts(a.getWindow().getDecorView(), new ArrayList<String>()).contains(text);
    }

    /** Waits for the activity to start its next screen and shows it. */
    static Activity next(Activity a) throws Exception {
        // A one-slot array lets the lambda hand back the intent it polled, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the slot keeps the first
        // non-null one. If no activity starts within 15000 ms, the assertion fails.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 15000));
        return AppStart.show(next[0]);
    }

    @Test
    public void pickInterestsForumsAndPeopleThenJoin() throws Exception {
        endScreen();
    }

    /** Onboarding of a new device: picks "technology" and its forum; returns the join screen at its end. */
    public static Activity endScreen() throws Exception {
        Activity welcome = ObEntryActivityTest.welcome();
        welcome.findViewById(R.id.ob_welcome_start_lay).performClick();
        Activity choose = next(welcome);
        assertEquals(ObChooseActivity.class, choose.getClass());
        assertTrue(TestSupport.idleUntil(() -> shows(choose, "technology"), 15000));
        assertTrue(EntryProfileFragmentTest.clickText(choose.getWindow().getDecorView(), "technology"));
        assertTrue(choose.findViewById(R.id.ob_choose_next_btn).isEnabled());
        choose.findViewById(R.id.ob_choose_next_btn).performClick();
        // The selection is kept as a tag string, and with one interest picked it holds just that
        // tag.
        assertEquals("technology", OnboardingPrefs.getSelectedTags());

        Activity forums = next(choose);
        assertEquals(ObForumListActivity.class, forums.getClass());
        // The forum list loads its results asynchronously, so the next button is pressed only once
        // the row is shown.
        assertTrue(TestSupport.idleUntil(() -> shows(forums, "Stand-in forum"), 15000));
        forums.findViewById(R.id.ob_forum_list_next_btn).performClick();
        Activity step = next(forums);
        // The people step is optional. When the forum list goes straight to the join screen, step
        // is already that screen and this branch is skipped.
        if (step instanceof ObRecommendPeopleActivity) {
            step.findViewById(R.id.ob_recommend_people_next_btn).performClick();
            step = next(step);
        }
        assertEquals(ObJoinActivity.class, step.getClass());
        // The "function" extra marks that the join screen was reached at the end of onboarding.
        assertEquals("end_onboarding", step.getIntent().getStringExtra("function"));
        return step;
    }
}
