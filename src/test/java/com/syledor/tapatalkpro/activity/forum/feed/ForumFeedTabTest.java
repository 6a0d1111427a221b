package com.syledor.tapatalkpro.activity.forum.feed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.api.RebrandingManager;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.createforum.CreateGroupActivityTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A guest on a rebranded app opens a forum that refuses guests: its home is the forum feed tab,
 * with the forum's cover card, its welcome message, its most recent topics and its home feed's
 * cards; its owner edits the description from the cover card.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumFeedTabTest {

    /** Turns the stand-in forum members-only and caches the app's purchased rebranding with a trending tab. */
    private static void membersOnlyRebranded() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        // the app's purchased rebranding, as its BYO info answer is cached (set paid by the test)
        new RebrandingManager().cacheConfig(RebrandingConfig.parse(new JSONObject(
                "{\"is_purchase\":true,\"tabs\":[{\"name\":\"trending\",\"display_name\":\"Trending\"}]}")));
    }

    /** The first text field under the view. */
    private static EditText edit(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @After
    public void guestsWelcomeAgain() throws Exception {
        TestSupport.servers().forum.guestOkay = true;
    }

    @Test
    @Config(qualifiers = "h1200dp") // the cover, welcome and most recent cards on one screen
    public void guestSeesForumFeed() throws Exception {
        membersOnlyRebranded();
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setWelcomeMessage("Read the rules first");
        forum.setEnableWelcomeMessage(true);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        assertFalse(home.getForumStatus().isGuestOkay());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("2002") instanceof ForumFeedFragment);
        ForumHomeTest.waitFor(home, "Standin board");
        ForumHomeTest.waitFor(home, home.getString(R.string.most_recent));
        ForumHomeTest.waitFor(home, "Hello everyone");
        ForumHomeTest.waitFor(home, "Read the rules first");
    }

    @Test
    public void guestSeesForumHomeFeedCards() throws Exception {
        membersOnlyRebranded();
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(1); // the directory's id of the stand-in forum, whose home feed it serves
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = (ForumFeedFragment) home.getSupportFragmentManager().findFragmentByTag("2002");
        int[] at = {-1};
        assertTrue(TestSupport.idleUntil(() -> {
            for (int i = 0; i < feed.adapter.getItems().size(); i++) {
                Object item = feed.adapter.getItems().get(i);
                if (item instanceof FeedItem && ((FeedItem) item).getType() == 2) at[0] = i;
            }
            return at[0] >= 0;
        }, 10000));
        // the trending discussions card shows the forum's most viewed topic
        String top = ((Topic) ((FeedItem) feed.adapter.getItems().get(at[0])).getItems().get(0)).getTitle();
        RecyclerView list = home.findViewById(R.id.feedfragment_listview);
        list.scrollToPosition(at[0]);
        ForumHomeTest.waitFor(home, home.getString(R.string.trending_discussion_upper));
        View card = list.findViewHolderForAdapterPosition(at[0]).itemView;
        assertTrue(AppStart.texts(card, new ArrayList<String>()).contains(top));
    }

    @Test
    public void ownerEditsDescription() throws Exception {
        String handle = "tdirfeed" + System.nanoTime() % 100000;
        Intent forumIntent = CreateGroupActivityTest.createGroup(handle, "Tdir Feed" + handle.substring(8));
        int fid = ((TapatalkForum) forumIntent.getSerializableExtra("tapatalkforum")).getId();
        membersOnlyRebranded();
        SlidingMenuActivity home = (SlidingMenuActivity) AppStart.show(forumIntent);
        assertTrue(TestSupport.idleUntil(() -> home.getForumStatus() != null
                && home.findViewById(R.id.forumfeed_setting_icon) != null
                && home.findViewById(R.id.forumfeed_setting_icon).isShown(), 15000));

        home.findViewById(R.id.forumfeed_setting_icon).performClick();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        edit(editor.getWindow().getDecorView()).setText("Our club's feed");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumHomeTest.waitFor(home, "Our club's feed");
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/forum/get_settings?fid=" + fid);
        try (InputStream in = url.openStream()) {
            assertEquals("Our club's feed", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getString("description"));
        }
    }
}
