/*
 * Exercises a thread screen against the demo forum. It opens a thread at the first unread reply
 * from a topic card's menu, posts quick replies as a signed-in member and as a named guest, quotes
 * a post into the reply box, and edits a post from its long-press menu. openHello opens the "Hello
 * everyone" topic in Talk for a given user or for a guest. listShows searches only the post list,
 * so text still in the reply box or in a dialog cannot satisfy a check.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ui.IndentQuoteSpan;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a thread from its first unread reply, as the topic card's "jump to first unread" opens it; replying
 * through the thread's reply bar, as a member and as a guest with a name, and with a post quoted; editing one's
 * own post from the post menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ThreadReplyTest {

    @Test
    public void firstUnreadOpensAtUnreadReply() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("demo"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        // The topic is opened through the card menu's jumpto_firstunread entry, not by tapping the
        // row, and the thread fragment's "start" argument must then be START_UNREAD.
        TopicSubscribeTest.click(TopicSubscribeTest.cardMenu(help, "How do I change my avatar?"), "jumpto_firstunread");
        Activity thread = AppStart.show(shadowOf(help).getNextStartedActivity());
        assertEquals(ThreadActivity.class, thread.getClass());
        ForumHomeTest.waitFor(thread, "Open your profile and tap the picture.");
        ThreadFragment fragment = (ThreadFragment) ((AppCompatActivity) thread).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertEquals(ThreadFragment.START_UNREAD, fragment.getArguments().getString("start"));
    }

    @Test
    public void replyShowsInThreadAlsoAsGuest() throws Exception {
        Activity thread = openHello("demo");
        ((EditText) thread.findViewById(R.id.quickqeply)).setText("Glad to be here.");
        thread.findViewById(R.id.reply).performClick();
        listShows(thread, "Glad to be here.");

        // With a null user the thread is opened as a guest. The guest must fill in the name field
        // as well as the reply, and that name must then appear in the post list too.
        Activity guest = openHello(null);
        ((EditText) guest.findViewById(R.id.thread_guest_name)).setText("Visitor");
        ((EditText) guest.findViewById(R.id.quickqeply)).setText("Hello from a guest.");
        guest.findViewById(R.id.reply).performClick();
        listShows(guest, "Hello from a guest.");
        listShows(guest, "Visitor");
    }

    @Test
    public void editedPostShows() throws Exception {
        Activity thread = openHello("demo");
        // A long click on demo's own "Thanks!" post opens the post menu as an AlertDialog, with
        // edit expected as its first item.
        TopicSubscribeTest.row(thread, "Thanks!").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(thread.getString(R.string.QuickAction_Edit), menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        // Clicking the item replaces the menu with the edit dialog, so the test waits until the
        // latest dialog is a different one before it uses it.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != menu, 10000);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ForumHomeTest.find(edit.getWindow().getDecorView(), "Thanks!")).setText("Thanks a lot!");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        listShows(thread, "Thanks a lot!");
    }

    @Test
    public void quotedPostGoesIntoReply() throws Exception {
        // The quote is made as admin on a post by demo, so the quote's name attribute must be
        // "demo".
        Activity thread = openHello("admin");
        TopicSubscribeTest.row(thread, "Hi, I am new here.").findViewById(R.id.post_quote).performClick();
        EditText reply = thread.findViewById(R.id.quickqeply);
        // The reply box is filled only after work on the looper, so the test waits until the box
        // is not empty. The check allows more attributes after name= before the closing bracket.
        assertTrue(TestSupport.idleUntil(() -> reply.getText().length() > 0, 10000));
        String quote = reply.getText().toString();
        assertTrue(quote, quote.startsWith("[quote name=\"demo\"") && quote.contains("]Hi, I am new here.[/quote]"));
        // append keeps the quote and adds the reply directly after it, with no newline. The shown
        // post still puts the reply on its own line under the quote.
        reply.append("Welcome aboard.");
        thread.findViewById(R.id.reply).performClick();
        // shown as BBCode is read: the quoted text an indented quote paragraph, the reply under it
        listShows(thread, "Hi, I am new here.\nWelcome aboard.");
        Spanned shown = (Spanned) ((TextView) ForumHomeTest.find(thread.findViewById(R.id.recyclerview),
                "Hi, I am new here.\nWelcome aboard.")).getText();
        // There must be exactly one IndentQuoteSpan, and it must cover only the quoted sentence,
        // characters 0 to 18 of the shown text, not the reply.
        IndentQuoteSpan[] quoted = shown.getSpans(0, shown.length(), IndentQuoteSpan.class);
        assertEquals(1, quoted.length);
        assertEquals("Hi, I am new here.", shown.subSequence(shown.getSpanStart(quoted[0]), shown.getSpanEnd(quoted[0])).toString());
    }

    /** The demo user's "Hello everyone" topic in Talk, opened as the user (or a guest for null). */
    private static Activity openHello(String user) throws Exception {
        Activity talk = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum(user)), "Talk");
        Activity thread = ForumHomeTest.clickRow(talk, "Hello everyone");
        // Waiting for the first post's text makes sure the posts have loaded before callers look
        // for rows or the reply box.
        ForumHomeTest.waitFor(thread, "Hi, I am new here.");
        return thread;
    }

    /** Waits, as ForumHomeTest.waitFor does, until the thread's post list shows the text. */
    private static void listShows(Activity thread, String text) throws Exception {
        View list = thread.findViewById(R.id.recyclerview);
        // The 10000 ms limit is measured on the wall clock. Each pass also moves the looper's
        // clock 50 ms and sleeps 20 ms so that background threads can hand back their results.
        long end = System.currentTimeMillis() + 10000;
        while (ForumHomeTest.find(list, text) == null) {
            assertTrue("no '" + text + "' in the posts", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
