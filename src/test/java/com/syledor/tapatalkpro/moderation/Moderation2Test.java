/*
 * Drives moderation from a subforum's topic list as admin, then checks each result by asking the
 * forum directly with get_thread through the screen's ForumStatus. Each test opens the forum home,
 * enters a subforum row, and finds the Topic behind a card with topic. It then runs one action
 * through moderate, which opens the card's menu, then its moderate item, then the labelled item of
 * the dialog that follows. Move and rename start a further screen, which the test shows by hand,
 * works, and checks for its result code or toast. The tests run under a 1200dp-high screen
 * configuration.
 */
package com.syledor.tapatalkpro.moderation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.EditTitlePrefixActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListAdapter;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest.cardMenu;
import static com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest.click;
import static com.syledor.tapatalkpro.activity.forum.home.forumlist.TopicSubscribeTest.row;
import static com.syledor.tapatalkpro.activity.forum.newtopic.PollTest.call;
import static com.syledor.tapatalkpro.activity.forum.newtopic.PollTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A moderator closes, sticks, renames and moves topics from their card's moderate menu in a subforum; the forum keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class Moderation2Test {

    /**
     * Title of the Help topic that the stick-and-close test and the shorter helpers work on.
     */
    private static final String TITLE = "How do I change my avatar?";
    /**
     * Title of the Talk topic that is moved and renamed.
     */
    private static final String HELLO = "Hello everyone";

    @Test
    public void moderatorSticksAndClosesTopic() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("admin"));
        Activity help = ForumHomeTest.clickRow(home, "Help");
        // The status is kept before any moderation so the thread can later be read straight from
        // the forum, past the list's own state.
        ForumStatus status = ((ForumToolbarActivity) help).getStatus();

        // The id is read from the list's Topic before the actions, because the checks at the end
        // need it after the card has changed.
        String topicId = topic(help).getId();
        moderate(help, help.getString(R.string.ForumMenuAdapter_topic_menu_close));
        // ShadowToast gives only the latest toast, so this check must come before any other action
        // that could show one.
        assertEquals(help.getString(R.string.close_successful_msg), ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this always idles the full second and its result is
        // ignored; the close's pending work runs out before the card menu is opened again.
        TestSupport.idleUntil(() -> false, 1000);
        // A stuck topic moves out of the card list into the compact sticky rows.
        moderate(help, help.getString(R.string.ForumMenuAdapter_topic_menu_stick));
        assertEquals(help.getString(R.string.sticky_successful_msg), ShadowToast.getTextOfLatestToast());
        // Waits up to ten seconds for the row showing the title to lose the card's more icon, the
        // sign that it is now drawn as a sticky row.
        assertTrue(TestSupport.idleUntil(() -> row(help, TITLE).findViewById(R.id.home_card_header_layout_moreicon) == null, 10000));

        // Both flags are checked on the forum's thread, so the test shows that the forum kept them
        // and not only that the list redrew.
        HashMap thread = call(status, "get_thread", topicId, 0, 19);
        assertEquals(Boolean.TRUE, thread.get("is_sticky"));
        assertEquals(Boolean.TRUE, thread.get("is_closed"));
    }

    @Test
    public void moderatorMovesAndRenamesTopic() throws Exception {
        Activity home = ForumHomeTest.open(ForumHomeTest.forum("admin"));
        Activity talk = ForumHomeTest.clickRow(home, "Talk");
        String topicId = topic(talk, HELLO).getId();

        // Move leaves the list and starts ModerateActivity; Robolectric does not start it, so the
        // intent is taken from the shadow and the screen is shown by hand.
        moderate(talk, HELLO, talk.getString(R.string.move));
        Intent sent = shadowOf(talk).getNextStartedActivity();
        assertEquals(ModerateActivity.class.getName(), sent.getComponent().getClassName());
        Activity move = AppStart.show(sent);
        ListView targets = move.findViewById(R.id.lv_listview);
        int help = -1;
        // The loop keeps the last row equal to Help; if there is none, help stays -1.
        for (int i = 0; i < targets.getCount(); i++) if ("Help".equals(targets.getItemAtPosition(i))) help = i;
        shadowOf(targets).performItemClick(help);
        // Picking a target must finish the move screen and leave RESULT_OK; both are checked.
        assertTrue(TestSupport.idleUntil(move::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());

        moderate(talk, HELLO, talk.getString(R.string.rename_topic));
        sent = shadowOf(talk).getNextStartedActivity();
        assertEquals(EditTitlePrefixActivity.class.getName(), sent.getComponent().getClassName());
        Activity edit = AppStart.show(sent);
        ((EditText) edit.findViewById(R.id.title_edit)).setText("");
        // Menu item 0 saves; with the title emptied it must refuse and show the empty-subject
        // toast.
        shadowOf(edit).clickMenuItem(0);
        assertEquals(edit.getString(R.string.createtopicactivity_subject_not_be_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.title_edit)).setText("Hello from everyone");
        shadowOf(edit).clickMenuItem(0);
        // The second save is known to be done only when the rename toast shows, so the test waits
        // for it instead of checking at once.
        assertTrue(TestSupport.idleUntil(() -> edit.getString(R.string.rename_topic_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The thread is read back through the Talk screen's status; the id taken at the start
        // still finds it, now in Help and under the new title.
        HashMap thread = call(((ForumToolbarActivity) talk).getStatus(), "get_thread", topicId, 0, 19);
        assertEquals("Help", text(thread.get("forum_name")));
        assertEquals("Hello from everyone", text(thread.get("topic_title")));
    }

    /**
     * Looks up the TITLE topic in the list shown by the screen.
     */
    private static Topic topic(Activity list) throws Exception {
        return topic(list, TITLE);
    }

    /**
     * Runs the labelled moderation item on the TITLE card.
     */
    private static void moderate(Activity list, String label) throws Exception {
        moderate(list, TITLE, label);
    }

    /** The listed topic with the title wanted (or the title shown), found from the list's row with the title shown. */
    public static Topic topic(Activity list, String shown, String... wanted) throws Exception {
        // With no wanted title the shown one is used, so topic(list, HELLO) finds the Hello topic
        // itself.
        String title = wanted.length > 0 ? wanted[0] : shown;
        // The adapter is reached through the RecyclerView that holds the shown row, so the wanted
        // topic must sit in that same list; for example, topic(talk, "Hello everyone", "Which
        // colour?") finds Which colour? through the Hello row.
        ForumListAdapter adapter = (ForumListAdapter) ((RecyclerView) row(list, shown).getParent()).getAdapter();
        // Items that are not a Topic are skipped, and the first topic with an equal title is
        // returned.
        for (Object item : adapter.getItems()) {
            if (item instanceof Topic && title.equals(((Topic) item).getTitle())) return (Topic) item;
        }
        // Fails the test when no listed topic has the title.
        throw new AssertionError("no topic " + title);
    }

    /** Opens the card's menu, its "moderate" item, and clicks the moderation item with the label. */
    public static void moderate(Activity list, String title, String label) throws Exception {
        // Clicking the card menu's moderate item opens a second dialog that lists the moderation
        // items.
        click(cardMenu(list, title), "moderate");
        // Takes the latest dialog, so the moderation dialog must be the last one shown when this
        // line runs.
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), label);
    }
}
