/*
 * Walks onboarding from a new device's welcome screen through tag choice, forum list, people list
 * and the join screen, then checks what the directory saved for the silently created account.
 * OnboardingFlowTest.next opens the screen that the previous one started. The tag search runs in
 * its own activity, whose result is handed back to the choose screen by hand. The final part opens
 * the account screen and polls the server's user info for the chosen tag.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding: find a tag through "search more", keep the forum found for it, follow one of the
 * recommended people, and finish without signing up: the new account holds the forum and followee.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingChoicesSavedTest {

    @Test
    public void searchedTagForumAndPickedPersonAreSaved() throws Exception {
        Activity welcome = ObEntryActivityTest.welcome();
        // The start button begins the onboarding flow.
        welcome.findViewById(R.id.ob_welcome_start_lay).performClick();
        Activity choose = OnboardingFlowTest.next(welcome);
        assertTrue(TestSupport.idleUntil(() -> OnboardingFlowTest.shows(choose, "technology"), 15000));

        // the search bar row opens the tag search; "tech" suggests the technology tag
        RecyclerView tags = choose.findViewById(R.id.ob_choose_recyclerview);
        // Position 0 of the tag list is the search bar row.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent searchIntent = shadowOf(choose).getNextStartedActivity();
        Activity search = AppStart.show(searchIntent);
        assertEquals(ObSearchTagActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.search_view)).setText("tech");
        View list = search.findViewById(R.id.ob_search_recyclerview);
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(list, "technology") != null, 15000));
        ForumPmTest.click(ForumPmTest.find(list, "technology"));
        // Picking a suggestion finishes the search screen with a result.
        assertTrue(search.isFinishing());
        // Robolectric does not deliver the result on its own; receiveResult passes the search's
        // code and intent to the choose screen under the intent that started it.
        shadowOf(choose).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // An enabled next button shows that the searched tag is now selected.
        assertTrue(choose.findViewById(R.id.ob_choose_next_btn).isEnabled());
        choose.findViewById(R.id.ob_choose_next_btn).performClick();
        // The selection is saved as the exact string "technology".
        assertEquals("technology", OnboardingPrefs.getSelectedTags());

        // the forum found for the tag comes picked; next offers its members to follow
        Activity forums = OnboardingFlowTest.next(choose);
        assertTrue(TestSupport.idleUntil(() -> OnboardingFlowTest.shows(forums, "Stand-in forum"), 15000));
        // The found forum comes preselected, so next is clicked without picking a forum.
        forums.findViewById(R.id.ob_forum_list_next_btn).performClick();
        Activity people = OnboardingFlowTest.next(forums);
        assertEquals(ObRecommendPeopleActivity.class, people.getClass());
        assertTrue(TestSupport.idleUntil(() -> OnboardingFlowTest.shows(people, "demo"), 15000));
        // Tapping the name follows that recommended person.
        ForumPmTest.click(ForumPmTest.find(people.getWindow().getDecorView(), "demo"));
        people.findViewById(R.id.ob_recommend_people_next_btn).performClick();

        // the end screen's "not now" signs up silently with the saved forum and followee
        Activity join = OnboardingFlowTest.next(people);
        assertEquals(ObJoinActivity.class, join.getClass());
        // This extra makes the join screen the end of onboarding rather than a login.
        assertEquals("end_onboarding", join.getIntent().getStringExtra("function"));
        // On this screen the button skips sign-up, which creates an unregistered account.
        join.findViewById(R.id.ob_welcome_login_tv).performClick();
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertFalse(UserSession.getInstance().isRegistered());
        // Reads the new account's public profile from the directory by its au_id.
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/public_profile?target_au_id="
                + UserSession.getInstance().getAuId());
        JSONObject profile;
        try (InputStream in = url.openStream()) {
            profile = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
        // Exactly one saved forum and one followee, from the forum and person picked above.
        assertEquals(1, profile.getJSONArray("forums").length());
        assertEquals(1, profile.getInt("following_count"));

        // the account screen's first load subscribes the picked tag
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(AccountEntryActivity.class.getName(), next.getComponent().getClassName());
        AppStart.show(next);
        // The quotes require the whole JSON string "technology" rather than any text that contains
        // it.
        assertTrue(TestSupport.idleUntil(() -> AccountSettingsTest.serverUserInfo().contains("\"technology\""), 15000));
    }
}
