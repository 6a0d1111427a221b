/*
 * Drives the notifications screen as admin under Robolectric: it clicks or long-presses cards,
 * then checks which activity was started and what the server objects now hold. Cards are found by
 * walking the shown view tree for a TextView whose text contains a phrase. Helpers read, add and
 * remove admin's notification entries on the directory server object by field name, each while
 * holding that object's monitor. Tests that add a card remove it in a finally block, so the shared
 * directory stays as the other tests expect it. Every wait polls through TestSupport.idleUntil
 * with a timeout in milliseconds.
 */
package com.syledor.tapatalkpro.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.syledor.tapatalkpro.forum.thread.OpenThreadBuilder;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User "admin" acts on notification cards (NotificationHandler): a subscribed topic's, a PM's and a conversation's. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCardsTest {

    /** Signs out again: the session outlives the test in this process. */
    @After
    public void signOut() {
        PreferenceUtil.getSessionPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        UserSession.getInstance().load();
    }

    @Test
    public void subscriptionCardOpensTopicThenUnsubscribeRemovesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final Activity home = NotificationActionTest.openNotifications("admin");
        final String followed = app.getString(R.string.feed_notifiaction_someone_follow_you, "demo");
        // The follow card on the You list shows that the first load has finished before the test
        // switches tabs.
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(home.getWindow().getDecorView(), followed) != null, 15000));

        // Switches tabs by clicking the view whose text is the Subscriptions tab label.
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), app.getString(R.string.notificationtab_subscriptions)));
        assertTrue(TestSupport.idleUntil(() -> card(home) != null, 15000));
        // Exactly one subscription entry exists at the start, so the later check for zero shows
        // that the unsubscribe removed it.
        assertEquals(1, subsOnServer(home));

        ForumPmTest.click(card(home));
        final AtomicReference<Intent> opened = new AtomicReference<>();
        assertTrue(TestSupport.idleUntil(() -> {
            // getNextStartedActivity consumes the intent it returns, so compareAndSet keeps the
            // first non-null one and later polls cannot overwrite it with null.
            opened.compareAndSet(null, shadowOf(home).getNextStartedActivity());
            return opened.get() != null;
        }, 15000));
        // Only the class name's ending is checked; the message argument shows the actual name if
        // the check fails.
        assertTrue(opened.get().getComponent().getClassName(), opened.get().getComponent().getClassName().endsWith("ThreadActivity"));

        // The matched TextView is not itself long-clickable, so the loop climbs to the ancestor
        // row that carries the long-press handling.
        View row = card(home);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        // The long press shows an AlertDialog; getLatestDialog returns the one most recently
        // shown.
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(actions);
        // Clicking item 0 below depends on "unsubscribe" being the first item.
        assertEquals("unsubscribe", shadowOf(actions).getItems()[0].toString());
        // The forum and the directory both hold the subscription before the click, so the negative
        // checks after it show a real change.
        assertTrue(rulesSubscribed());
        assertTrue(rulesMirrored());
        shadowOf(actions).clickOnItem(0);
        // Both conditions must hold in the same poll: the card has left the screen and the server
        // count is zero.
        assertTrue(TestSupport.idleUntil(() -> card(home) == null && subsOnServer(home) == 0, 15000));
        // and the forum no longer has admin subscribe to the topic, nor does the directory's copy
        assertTrue(TestSupport.idleUntil(() -> !rulesSubscribed(), 15000));
        assertTrue(TestSupport.idleUntil(() -> !rulesMirrored(), 15000));
    }

    /** Whether the forum stand-in has admin subscribe to the topic "Board rules". */
    @SuppressWarnings("unchecked")
    private static boolean rulesSubscribed() throws Exception {
        Object data = FeedGalleryActivityTest.get(TestSupport.servers().forum, "data");
        // The read holds the data object's monitor, so it does not interleave with other code that
        // synchronizes on that object.
        synchronized (data) {
            for (Object topic : ((Map<String, Object>) FeedGalleryActivityTest.get(data, "topics")).values()) {
                // The first topic titled "Board rules" decides the result; later topics with that
                // title are not looked at.
                if ("Board rules".equals(FeedGalleryActivityTest.get(topic, "title"))) {
                    // Id 1 is the same key the other helpers use to fetch admin's account.
                    return ((java.util.Set<Integer>) FeedGalleryActivityTest.get(topic, "subscribers")).contains(1);
                }
            }
        }
        // If no topic has that title, the result counts as not subscribed.
        return false;
    }

    @Test
    public void longPressOnCardAsksWhatToDoAndOpensNothing() throws Exception {
        // Adds an unread card for post 78; the finally block removes it by that subid even when an
        // assertion fails.
        addReplyCard("Which colour?", "78");
        try {
            final Activity home = subscriptionsShowing("admin", "Which colour?");
            View row = findContaining(home.getWindow().getDecorView(), "Which colour?");
            while (!row.isLongClickable()) row = (View) row.getParent();
            // Events go to the parent list, as a real touch would, and getLeft and getTop are in
            // that parent's coordinates.
            View list = (View) row.getParent();
            // The row's centre, for example left 0 and width 400 give x 200.
            float x = row.getLeft() + row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            // the finger stays down past the long-press time, then lifts
            long down = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Advances the main looper past the long-press timeout plus 500 ms while the finger is
            // down, so the pending long-press runs; with a 500 ms timeout it idles 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
            long up = SystemClock.uptimeMillis();
            // The up event keeps the down time; after the long press has fired it must not also
            // count as a tap.
            list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));

            AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotNull(actions);
            assertEquals("unsubscribe", shadowOf(actions).getItems()[0].toString());
            final AtomicReference<Intent> opened = new AtomicReference<>();
            // The wait's result is ignored: it always runs the full 5 seconds, and the test passes
            // only if no activity was started in that time.
            TestSupport.idleUntil(() -> {
                opened.compareAndSet(null, shadowOf(home).getNextStartedActivity());
                return opened.get() != null;
            }, 5000);
            assertNull(opened.get());
        } finally {
            dropAdminCards("subid", "78");
        }
    }

    @Test
    public void messageCardsOpenThePmAndTheConversation() throws Exception {
        final Activity home = NotificationActionTest.openNotifications("admin");
        String[][] cards = {{"A pm about the meetup", PMContentActivity.class.getName()},
                {"A conv about the meetup", TkConversationActivity.class.getName()}};
        for (final String[] card : cards) {
            assertTrue(TestSupport.idleUntil(() -> findContaining(home.getWindow().getDecorView(), card[0]) != null, 15000));
            ForumPmTest.click(findContaining(home.getWindow().getDecorView(), card[0]));
            // Because the started intent is consumed, the second pass sees only the start caused
            // by the conversation card.
            assertEquals(card[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newTopicCardShowsItsTitle() throws Exception {
        // a new topic in a subforum admin follows, as the directory tells it
        notifyAdmin("newtopic", "Meetup", "A new topic");
        // subscriptionsShowing asserts that the tab shows the card with the new-topic label text.
        subscriptionsShowing("admin", RuntimeEnvironment.getApplication().getString(R.string.notificationsub_newtopic));
        // the directory as it was for the other tests
        dropAdminCards("type", "newtopic");
    }

    @Test
    public void unreadReplyCardOpensTheTopicAtTheReply() throws Exception {
        // demo replied (post 77) in a topic admin subscribes to: an unread card
        addReplyCard("Hello everyone", "77");
        try {
            final Activity home = subscriptionsShowing("admin", "Hello everyone");
            ForumPmTest.click(findContaining(home.getWindow().getDecorView(), "Hello everyone"));
            final AtomicReference<Intent> opened = new AtomicReference<>();
            assertTrue(TestSupport.idleUntil(() -> {
                opened.compareAndSet(null, shadowOf(home).getNextStartedActivity());
                return opened.get() != null;
            }, 15000));
            // The thread screen gets its parameters as a parcelable under "forum_thread_params".
            OpenThreadBuilder.ThreadParams params = opened.get().getParcelableExtra("forum_thread_params");
            // The thread must open at position 4 and carry the reply's post id 77.
            assertEquals(4, params.position);
            assertEquals("77", params.topic.getPostId());
        } finally {
            dropAdminCards("subid", "77");
        }
    }

    /** The shown Subscriptions card about the topic "Board rules", or null. */
    private static View card(Activity activity) {
        // Any shown TextView whose text contains "Board rules" matches, so a card only has to
        // mention the title.
        return findContaining(activity.getWindow().getDecorView(), "Board rules");
    }

    private static View findContaining(View view, String text) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) return null;
        // String.valueOf turns a null text into the string "null" instead of throwing.
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        if (view instanceof ViewGroup) {
            // Children are searched depth first in child order, and the first match anywhere is
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the directory's copy of admin's topic subscriptions holds "Board rules" on the stand-in forum (1). */
    @SuppressWarnings("unchecked")
    private static boolean rulesMirrored() throws Exception {
        String topicId = null;
        // Every topic is scanned and the last one with the title sets the id; if none matches,
        // topicId stays null and the contains check fails.
        for (Map<String, Object> t : TestSupport.servers().forum.topicSummaries()) {
            if ("Board rules".equals(t.get("title"))) topicId = String.valueOf(t.get("topic_id"));
        }
        Object directory = TestSupport.servers().directory;
        synchronized (directory) {
            // Account 1 is admin; its subTopics map is keyed by forum id, and forum 1 is the test
            // forum.
            Object admin = ((Map<Integer, Object>) FeedGalleryActivityTest.get(directory, "accounts")).get(1);
            java.util.Set<String> topics = ((Map<Integer, java.util.Set<String>>) FeedGalleryActivityTest.get(admin, "subTopics")).get(1);
            // A forum with no subscription set counts as not mirrored.
            return topics != null && topics.contains(topicId);
        }
    }

    /** How many Subscriptions notifications the directory holds for admin, asked as the app asks. */
    private static int subsOnServer(Activity activity) throws Exception {
        // Counts the entries in the response's "notifications" array; org.json's getJSONArray
        // throws JSONException if that key is missing.
        return NotificationActionTest.notifications(activity, "sub").getJSONArray("notifications").length();
    }

    /** An unread Subscriptions card for admin: demo replied (post subId) in the forum's topic of the title. */
    @SuppressWarnings("unchecked")
    private static void addReplyCard(String title, String subId) throws Exception {
        String topicId = null;
        // Same lookup as in rulesMirrored: the last topic with the title sets topicId, which stays
        // null if none matches.
        for (Map<String, Object> t : TestSupport.servers().forum.topicSummaries()) {
            if (title.equals(t.get("title"))) topicId = String.valueOf(t.get("topic_id"));
        }
        // The lock is held across notify and the three puts, so no reader sees the card before id,
        // fid and subid are set; notifyAdmin's nested lock on the same object is reentrant.
        synchronized (TestSupport.servers().directory) {
            Map<String, Object> card = notifyAdmin("sub", title, "Re: " + title);
            // The card's id is the topic's id, which the thread screen needs to open the topic.
            card.put("id", topicId);
            card.put("fid", "1"); // the stand-in forum
            card.put("subid", subId);
        }
    }

    /** The directory notifies admin of demo's post (type, title, content); returns the new card. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> notifyAdmin(String type, String title, String content) throws Exception {
        Object directory = TestSupport.servers().directory;
        synchronized (directory) {
            Map<Integer, Object> accounts = (Map<Integer, Object>) FeedGalleryActivityTest.get(directory, "accounts");
            // notify is private, so it is looked up by reflection; its account parameter types are
            // taken from the account object's class.
            Method notify = directory.getClass().getDeclaredMethod("notify", accounts.get(1).getClass(),
                    String.class, String.class, String.class, accounts.get(1).getClass(), int.class);
            notify.setAccessible(true);
            // Account 1 (admin) is passed first and account 2 fifth, followed by the int 2.
            notify.invoke(directory, accounts.get(1), type, title, content, accounts.get(2), 2);
            // The new card is taken as the list's first entry, so this holds only while notify
            // adds at the front; addReplyCard's puts then edit that entry in place.
            return ((java.util.List<Map<String, Object>>) FeedGalleryActivityTest.get(accounts.get(1), "notifications")).get(0);
        }
    }

    /** The directory as it was for the other tests: admin's cards whose key holds the value are gone. */
    @SuppressWarnings("unchecked")
    private static void dropAdminCards(String key, String value) throws Exception {
        Object directory = TestSupport.servers().directory;
        synchronized (directory) {
            Object admin = ((Map<Integer, Object>) FeedGalleryActivityTest.get(directory, "accounts")).get(1);
            ((java.util.List<Map<String, Object>>) FeedGalleryActivityTest.get(admin, "notifications"))
                    .removeIf(n -> value.equals(n.get(key)));
        }
    }

    /** The user's notifications on the Subscriptions tab, once it shows a card with the text. */
    private static Activity subscriptionsShowing(String user, String text) throws Exception {
        final Activity home = NotificationActionTest.openNotifications(user);
        // Switches to the Subscriptions tab, then waits up to 15 seconds for the text and asserts
        // that it appeared.
        ForumPmTest.click(ForumPmTest.find(home.getWindow().getDecorView(), home.getString(R.string.notificationtab_subscriptions)));
        assertTrue(TestSupport.idleUntil(() -> findContaining(home.getWindow().getDecorView(), text) != null, 15000));
        return home;
    }
}
