package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A moderator bans a member from the member's profile with a reason (an empty one sends nothing), then
 * lifts the ban again from the reloaded profile's menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h300dp") // a short screen, where the profile's rows scroll
public class BanUserTest {

    @Test
    public void moderatorBansAndLiftsBan() throws Exception {
        Activity profile = demoProfileForAdmin();
        assertTrue(shadowOf(profile).clickMenuItem(54));
        ShadowActivity.IntentForResult sent = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(BanUserActivity.class.getName(), sent.intent.getComponent().getClassName());
        final Activity ban = AppStart.show(sent.intent);
        // an empty reason sends nothing
        shadowOf(ban).clickMenuItem(0);
        assertFalse(TestSupport.idleUntil(ban::isFinishing, 1500));
        ForumStatus status = ((BanUserActivity) ban).getStatus();
        assertEquals(Boolean.FALSE, userInfo(status, "demo").get("is_ban"));

        ((EditText) ban.findViewById(R.id.banuser_reason)).setText("spam links");
        shadowOf(ban).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(ban::isFinishing, 10000));
        assertEquals(ban.getString(R.string.ban_successful_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, userInfo(status, "demo").get("is_ban"));

        // back on the profile, which reloads; the list scrolls while it does
        shadowOf(profile).receiveResult(sent.intent, shadowOf(ban).getResultCode(), shadowOf(ban).getResultIntent());
        ((RecyclerView) profile.findViewById(R.id.profile_topic)).scrollBy(0, 400);
        assertTrue(TestSupport.idleUntil(() -> offers(profile, 55), 10000));
        assertTrue(shadowOf(profile).getOptionsMenu().performIdentifierAction(55, 0));
        AlertDialog lift = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(profile.getString(R.string.profiles_lift_dialog_title), String.valueOf(shadowOf(lift).getTitle()));
        lift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> offers(profile, 54), 10000));
        assertEquals(Boolean.FALSE, userInfo(status, "demo").get("is_ban"));
    }

    /** Moderator "admin" finds "demo" with the forum's member search and opens their profile, which offers the ban. */
    public static Activity demoProfileForAdmin() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, "dem");
        Activity profile = ForumHomeTest.clickRow(search, "demo");
        assertTrue(TestSupport.idleUntil(() -> offers(profile, 54), 10000));
        return profile;
    }

    /** Whether the screen's options menu, once made, holds the item. */
    static boolean offers(Activity activity, int item) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        return menu != null && menu.findItem(item) != null;
    }

    /** The forum's get_user_info answer for the user, asked through the app's engine. */
    public static HashMap userInfo(ForumStatus status, String name) throws Exception {
        return PollTest.call(status, "get_user_info", name.getBytes());
    }
}
