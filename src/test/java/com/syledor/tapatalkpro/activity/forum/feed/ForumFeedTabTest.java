package com.syledor.tapatalkpro.activity.forum.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.PollTest;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.bean.FeedItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.HomeFeedTest;
import com.syledor.tapatalkpro.directory.feed.RecommendForumFollowTest;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.createforum.CreateGroupActivityTest;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A guest on a rebranded app opens a forum that refuses guests: its home is the forum feed tab,
 * with the forum's cover card, its welcome message, its most recent topics and its home feed's
 * cards; its owner edits the description from the cover card.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumFeedTabTest {

    /** Shows the forum home's feed tab page (2002), as the home shows the page of a tab, and returns it. */
    static ForumFeedFragment feedTab(SlidingMenuActivity home) {
        home.selectTab(2002);
        return (ForumFeedFragment) home.getSupportFragmentManager().findFragmentByTag("2002");
    }

    /** Shows the feed card of the item (waiting for it), scrolled on screen, and returns its view. */
    static View card(ForumFeedFragment feed, Callable<Object> item) throws Exception {
        Object[] found = {null};
        assertTrue(TestSupport.idleUntil(() -> (found[0] = item.call()) != null && !feed.loading, 15000));
        RecyclerView list = feed.getView().findViewById(R.id.feedfragment_listview);
        list.scrollToPosition(feed.adapter.getItems().indexOf(found[0]));
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(
                feed.adapter.getItems().indexOf(found[0])) != null, 5000));
        return list.findViewHolderForAdapterPosition(feed.adapter.getItems().indexOf(found[0])).itemView;
    }

    /** The section card of the type once the feed has it, else null. */
    static Object section(ForumFeedFragment feed, int type) {
        for (Object item : feed.adapter.getItems()) {
            if (item instanceof FeedItem && ((FeedItem) item).getType() == type) return item;
        }
        return null;
    }

    /** The card's list's first row once it shows, clicked; the Activity that started, or null. */
    static Intent clickFirstRow(SlidingMenuActivity home, View card) throws Exception {
        RecyclerView rows = card.findViewById(R.id.layout_recommend_card_view_recyclerview);
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() > 0, 10000));
        rows.getChildAt(0).performClick();
        return shadowOf(home).getNextStartedActivity();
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
        // signed out of the directory again: the session outlives the test in this process
        new HomeFeedTest().signOut();
    }

    @Test
    @Config(qualifiers = "h1200dp") // the cover, welcome and most recent cards on one screen
    public void guestSeesForumFeed() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setWelcomeMessage("Read the rules first");
        forum.setEnableWelcomeMessage(true);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        assertFalse(home.getForumStatus().isGuestOkay());
        assertTrue(feedTab(home) instanceof ForumFeedFragment);
        ForumHomeTest.waitFor(home, "Standin board");
        ForumHomeTest.waitFor(home, "Read the rules first");
        ForumFeedFragment feed = (ForumFeedFragment) home.getSupportFragmentManager().findFragmentByTag("2002");
        List<String> recent = AppStart.texts(card(feed, () -> section(feed, 9)), new ArrayList<String>());
        assertTrue(recent.contains(home.getString(R.string.most_recent)));
        assertTrue(recent.contains("Hello everyone"));
        // a guest has no notifications: the home feed's sections come without an empty notifications card
        card(feed, () -> section(feed, 15));
        assertNull(section(feed, 13));
    }

    @Test
    public void guestSeesForumHomeFeedCards() throws Exception {
        FeedGalleryActivityTest.postImage("Hello everyone");
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(1); // the directory's id of the stand-in forum, whose home feed it serves
        forum.setCms_url(TestSupport.servers().forum.getCmsUrl()); // its site's blog, as the directory's record names it
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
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

        // the gallery card: a picture opens its thread, view all the forum's gallery
        View gallery = card(feed, () -> section(feed, 15));
        Intent picture = clickFirstRow(home, gallery);
        assertEquals(ThreadActivity.class.getName(), picture.getComponent().getClassName());
        gallery.findViewById(R.id.layout_recommend_card_view_selectall_btn).performClick();
        final Activity all = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(FeedGalleryActivity.class, all.getClass());
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(all, "Hello everyone"), 15000));

        // the new articles card: the site's newest article opens in full, view all lists every article
        View articles = card(feed, () -> section(feed, 3));
        final Activity article = AppStart.show(clickFirstRow(home, articles));
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(article, "We meet on Friday at the usual place."), 15000));
        articles.findViewById(R.id.layout_recommend_card_view_selectall_btn).performClick();
        final Activity allArticles = AppStart.show(shadowOf(home).getNextStartedActivity());
        assertEquals(SeeMorePopularActivity.class, allArticles.getClass());
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.shows(allArticles, "Meetup on Friday")
                && ForumPmTest.shows(allArticles, "A new theme for the board"), 15000));
    }

    @Test
    public void guestShowsLessOfATopic() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(7005);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        RecyclerView list = home.findViewById(R.id.feedfragment_listview);
        // below the section cards, scrolling on brings the latest topics as cards of their own
        assertTrue(TestSupport.idleUntil(() -> feed.loadedOnce && !feed.loading, 10000));
        list.scrollBy(0, 20000);
        int[] at = {-1};
        assertTrue(TestSupport.idleUntil(() -> (at[0] = feed.adapter.getItems().indexOf(firstTopic(feed))) >= 0, 10000));
        Topic topic = (Topic) feed.adapter.getItems().get(at[0]);
        list.scrollToPosition(at[0]);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(at[0]) != null, 2000);

        // the card's more icon asks to show less of the topic; yes takes it off the feed
        list.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.card_header_layout_moreicon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> !feed.adapter.getItems().contains(topic), 5000));
    }

    @Test
    @Config(qualifiers = "h1200dp") // a topic card and the two below it on one screen
    public void cardsBelowATopicShownLessMoveUp() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(7007);
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        RecyclerView list = home.findViewById(R.id.feedfragment_listview);
        assertTrue(TestSupport.idleUntil(() -> feed.loadedOnce && !feed.loading, 10000));
        list.scrollBy(0, 20000);
        int[] at = {-1};
        assertTrue(TestSupport.idleUntil(() -> (at[0] = feed.adapter.getItems().indexOf(firstTopic(feed))) >= 0
                && feed.adapter.getItems().size() > at[0] + 2 && feed.adapter.getItems().get(at[0] + 2) instanceof Topic, 10000));
        Topic topic = (Topic) feed.adapter.getItems().get(at[0]);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(at[0], 0);
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(at[0] + 1) != null, 2000));
        list.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.card_header_layout_moreicon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> !feed.adapter.getItems().contains(topic), 5000));

        // the cards below move up a row: the second card below shows where the first one was
        Topic second = (Topic) feed.adapter.getItems().get(at[0] + 1);
        assertTrue(TestSupport.idleUntil(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(at[0] + 1);
            return row != null && AppStart.texts(row.itemView, new ArrayList<String>()).stream().anyMatch(t -> t.contains(second.getTitle()));
        }, 5000));
    }

    /** The feed's first topic card, or null. */
    private static Object firstTopic(ForumFeedFragment feed) {
        for (Object item : feed.adapter.getItems()) {
            if (item instanceof Topic) return item;
        }
        return null;
    }

    @Test
    public void ownerEditsDescriptionAndWelcomeMessage() throws Exception {
        String handle = "tdirfeed" + System.nanoTime() % 100000;
        Intent forumIntent = CreateGroupActivityTest.createGroup(handle, "Tdir Feed" + handle.substring(8));
        int fid = ((TapatalkForum) forumIntent.getSerializableExtra("tapatalkforum")).getId();
        TestSupport.servers().forum.guestOkay = false;
        SlidingMenuActivity home = (SlidingMenuActivity) AppStart.show(forumIntent);
        // the owner is signed in to the new group before its tabs show
        assertTrue(TestSupport.idleUntil(() -> home.getForumStatus() != null && home.getForumStatus().isLogin(), 15000));
        feedTab(home);
        assertTrue(TestSupport.idleUntil(() -> home.findViewById(R.id.forumfeed_setting_icon) != null
                && home.findViewById(R.id.forumfeed_setting_icon).isShown(), 15000));

        home.findViewById(R.id.forumfeed_setting_icon).performClick();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        edit(editor.getWindow().getDecorView()).setText("Our club's feed");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the cover shows the description to guests only
        assertTrue(TestSupport.idleUntil(() -> "Our club's feed".equals(home.getForumStatus().tapatalkForum.getDescription()), 10000));

        // the owner's next steps: the welcome message step opens its editor
        ForumFeedFragment feed = (ForumFeedFragment) home.getSupportFragmentManager().findFragmentByTag("2002");
        card(feed, () -> "item_next_step_card").findViewById(R.id.forum_update_welcome_message).performClick();
        editor = (AlertDialog) ShadowDialog.getLatestDialog();
        edit(editor.getWindow().getDecorView()).setText("Say hello first");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumHomeTest.waitFor(home, "Say hello first");
        URL url = new URL(TestSupport.servers().directoryUrl + "/api/forum/get_settings?fid=" + fid);
        try (InputStream in = url.openStream()) {
            JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            assertEquals("Our club's feed", settings.getString("description"));
            assertEquals("Say hello first", settings.getString("welcome_message"));
        }
    }

    @Test
    public void newAccountsGroupOpensSignedInAndTakesItsFirstTopic() throws Exception {
        // an account made at sign-up, with no user on the forum yet
        ObEntryActivityTest.newDevice();
        String name = "owner" + System.nanoTime() % 100000;
        boolean[] done = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signUpWithAccount(name,
                name + "@127.0.0.1", "secret1", null, (success, response) -> done[0] = success);
        assertTrue(TestSupport.idleUntil(() -> done[0], 15000));
        String handle = "tdirown" + System.nanoTime() % 100000;
        Intent forumIntent = CreateGroupActivityTest.createGroup(
                (AccountEntryActivity) EntryProfileFragmentTest.openMeTab().getActivity(), handle, "Tdir Own" + handle.substring(7));
        SlidingMenuActivity home = (SlidingMenuActivity) AppStart.show(forumIntent);
        assertTrue(TestSupport.idleUntil(() -> home.getForumStatus() != null && home.getForumStatus().isLogin(), 15000));
        ForumFeedFragment feed = feedTab(home);
        List<String> cover = AppStart.texts(card(feed, () -> "item_sign_in_card"), new ArrayList<String>());
        assertFalse(cover.contains(home.getString(R.string.onboarding_login)));
        assertFalse(cover.contains(home.getString(R.string.onboarding_signup)));

        card(feed, () -> "item_next_step_card").findViewById(R.id.forum_update_start_first_topic).performClick();
        CreateTopicActivity create = (CreateTopicActivity) AppStart.show(shadowOf(home).getNextStartedActivity());
        // a group is a lite forum: its picker rows go by the group's name
        String group = "Tdir Own" + handle.substring(7);
        ForumHomeTest.waitFor(create, group);
        ForumPmTest.click(ForumHomeTest.find(create.getWindow().getDecorView(), group));
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Welcome to the club");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Say hello here.");
        create.findViewById(R.id.newtopic_fab).performClick();
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));
        Object[] posts = (Object[]) PollTest.call(create.getStatus(), "get_thread",
                shadowOf(create).getResultIntent().getStringExtra("topic_id"), 0, 19).get("posts");
        assertEquals(name, PollTest.text(((HashMap) posts[0]).get("post_author_name")));
    }

    @Test
    public void guestLogsInFromCoverCardAndSeesMemberCards() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(7005); // an account of its own: the login stays with it
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        ForumHomeTest.waitFor(home, home.getString(R.string.onboarding_login));
        ForumPmTest.click(ForumHomeTest.find(home.getWindow().getDecorView(), home.getString(R.string.onboarding_signup)));
        assertEquals(ObJoinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // a wrong password is told, and leaves the guest a guest
        ShadowToast.reset();
        logIn(home, "wrong");
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertFalse(home.getForumStatus().isLogin());
        logIn(home, "demo");

        // signed in, the feed shows the member's inbox from the forum, and who is online
        View inbox = card(feed, () -> feed.adapter.getItems().contains("item_inbox")
                && !feed.adapter.getPrivateMessages().isEmpty() ? "item_inbox" : null);
        assertTrue(home.getForumStatus().isLogin());
        // and the member's sections after the most recent: subscribed discussions
        assertTrue(TestSupport.idleUntil(() -> section(feed, 8) != null, 10000));
        Intent open = clickFirstRow(home, inbox);
        assertEquals(PMContentActivity.class.getName(), open.getComponent().getClassName());
        View online = card(feed, () -> feed.adapter.getOnlineUsers().isEmpty() ? null : "item_currently_online");
        assertTrue(AppStart.texts(online, new ArrayList<String>()).contains("demo"));
        online.findViewById(R.id.layout_recommend_card_view_selectall_btn).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(SlidingMenuActivity.TAB_PEOPLE)).isVisible());
    }

    /** Logs in as demo with the password from the cover card's Log in. */
    private static void logIn(SlidingMenuActivity home, String password) throws Exception {
        ForumPmTest.click(ForumHomeTest.find(home.getWindow().getDecorView(), home.getString(R.string.onboarding_login)));
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = edit(login.getWindow().getDecorView());
        name.setText("demo");
        ((EditText) ((ViewGroup) name.getParent()).getChildAt(1)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void memberFollowsAnOnlineMember() throws Exception {
        ForumHomeTest.open(ForumHomeTest.forum("demo")); // demo is online on the forum
        ForumStatusManager.getInstance().removeStatus(1);
        ObEntryActivityTest.signIn("admin");
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the directory's id of the stand-in forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        View online = card(feed, () -> feed.adapter.getOnlineUsers().size() > 1 ? "item_currently_online" : null);
        RecyclerView rows = online.findViewById(R.id.layout_recommend_card_view_recyclerview);
        assertTrue(TestSupport.idleUntil(() -> rows.getChildCount() > 1, 10000));
        View demo = ForumHomeTest.find(rows, "demo");
        while (demo.getParent() != rows) demo = (View) demo.getParent();
        demo.findViewById(R.id.person_item_follow).performClick();
        // the directory has admin follow demo, found by the account on the forum
        assertTrue(TestSupport.idleUntil(() -> {
            URL url = new URL(TestSupport.servers().directoryUrl + "/api/user/following/list?target_au_id=1");
            try (InputStream in = url.openStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("data").getInt("count") == 1;
            }
        }, 10000));
    }

    @Test
    public void cardShownLessStaysOffAfterAPull() throws Exception {
        TestSupport.servers().forum.guestOkay = false;
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(1); // the directory's id of the stand-in forum, whose home feed it serves
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        // the new articles card, shown less; a pull brings the feed again, the trending card after it
        card(feed, () -> section(feed, 3)).findViewById(R.id.google_trending_group_moreaction_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> section(feed, 3) == null, 5000));
        feed.onRefresh();
        assertTrue(TestSupport.idleUntil(() -> section(feed, 2) != null, 10000));
        assertTrue(section(feed, 3) == null);
    }

    @Test
    public void sectionCardsOpenTheirLists() throws Exception {
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(7006); // a guest-readable forum of its own: the others here refuse guests
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        ForumFeedFragment feed = feedTab(home);
        // the forum's subforums, view all on the forum's list
        View forums = card(feed, () -> feed.adapter.getSubforums().isEmpty() ? null : "item_forum_forums");
        assertTrue(AppStart.texts(forums, new ArrayList<String>()).contains("General"));
        forums.findViewById(R.id.layout_recommend_card_view_selectall_btn).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(SlidingMenuActivity.TAB_BROWSE)).isVisible());
        feedTab(home);

        // most recent: a row opens its topic, view all the forum's topics, more takes the card off
        View recent = card(feed, () -> section(feed, 9));
        Intent topic = clickFirstRow(home, recent);
        assertEquals(ThreadActivity.class.getName(), topic.getComponent().getClassName());
        recent.findViewById(R.id.layout_recommend_card_view_selectall_btn).performClick();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(String.valueOf(SlidingMenuActivity.TAB_TOPICS)).isVisible());
        feedTab(home);
        card(feed, () -> section(feed, 9)).findViewById(R.id.google_trending_group_moreaction_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> section(feed, 9) == null, 5000));
    }

    @Test
    public void newUserFollowsForumFromCoverCard() throws Exception {
        ObEntryActivityTest.guest(); // a new user who skipped sign-up, with no account on the forum
        TapatalkForum forum = ForumHomeTest.forum(null);
        forum.setId(1); // the directory's id of the stand-in forum, not followed on this device
        ForumRepository.saveForums(Collections.singletonList(forum));
        ForumStatusManager.getInstance().removeStatus(1); // loaded anew for this user, as after a new start
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        feedTab(home);
        ForumHomeTest.waitFor(home, home.getString(R.string.follow));
        ForumPmTest.click(ForumHomeTest.find(home.getWindow().getDecorView(), home.getString(R.string.follow)));

        // followed: the button goes, and the forum is among the user's forums here and on the directory
        ForumHomeTest.waitFor(home, home.getString(R.string.follow), false);
        assertTrue(new ForumManager().getForumIds(home).contains("1"));
        assertTrue(TestSupport.idleUntil(RecommendForumFollowTest::joinedOnlyStandinForum, 10000));
    }
}
