/*
 * Tests the followed forums list reached from the Me tab's My groups entry. Each test opens the Me
 * tab for a user, waits for the directory sync, taps My groups, launches the started activity, and
 * reads rows straight from the fragment's RecyclerView. The h1000dp qualifier keeps every row laid
 * out, so a child's index matches its list position. The menu helper taps a row's more icon and
 * then clicks the dialog entry whose adapter item equals a key string. The tests cover reordering
 * and unfollowing a locally saved forum, leaving a newly created group on the directory, and the
 * menu dialog being dropped when the screen is recreated.
 */
package com.syledor.tapatalkpro.directory.account;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.forum.createforum.CreateGroupActivityTest;
import com.syledor.tapatalkpro.forumdb.AccountOrder;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My groups list opened from the Me tab: its rows, and the row menu's move to top and unfollow. The
 * screen is made tall enough to show every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FollowingGroupsTest {

    /** The forum rows' titles, top to bottom. */
    private static List<String> rows(FollowingGroupsFragment list) {
        // Only laid-out children are read, and the tall screen makes those all rows. The first
        // child is the add more row, which the tests skip with subList(1, 3).
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
            // Every child, the add more row included, is cast to GroupViewHolder and read through
            // titleView.
            FavForumAdapter.GroupViewHolder row = (FavForumAdapter.GroupViewHolder)
                    list.recyclerView.getChildViewHolder(list.recyclerView.getChildAt(i));
            // String.valueOf turns a null title into the text "null" instead of throwing.
            titles.add(String.valueOf(row.titleView.getText()));
        }
        return titles;
    }

    /** Opens the menu of the row with the title and picks the entry with the key. */
    private static void menu(FollowingGroupsFragment list, String title, String key) {
        // A title that is missing gives -1, getChildAt(-1) returns null, and the click then
        // throws.
        int i = rows(list).indexOf(title);
        list.recyclerView.getChildAt(i).findViewById(R.id.favforum_more_iv).performClick();
        // Idling the main looper lets the click's dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must be an AppCompat AlertDialog with a list. Its adapter items are the
        // action keys such as move_to_top, not the labels shown to the user.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int k = 0; k < items.getAdapter().getCount(); k++) {
            if (key.equals(items.getAdapter().getItem(k))) {
                // Every entry that matches is clicked. If none matches, nothing happens and the
                // caller's assertions fail.
                items.performItemClick(null, k, k);
            }
        }
        // A second idle runs the chosen action's main-thread work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupsListMovesAndUnfollows() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        // the Me tab syncs the account's forums from the directory first; a second one is added after
        assertTrue(TestSupport.idleUntil(() -> ((AccountEntryActivity) me.getActivity()).auInfoSynced, 10000));
        // Id 5152 points at the test forum server and is marked favorite, so the list shows it as
        // a second followed forum.
        TapatalkForum second = new TapatalkForum();
        second.setId(5152);
        second.setName("Second board");
        second.setUrl(TestSupport.servers().forumUrl);
        second.setFavorite(true);
        // The forum is saved straight to the local repository, not through the directory.
        ForumRepository.saveForums(Collections.singletonList(second));

        assertTrue(EntryProfileFragmentTest.clickText(me.getView(), me.getString(R.string.my_groups)));
        // The Me tab's click only queues an intent; showing that intent creates the groups
        // activity.
        Activity groups = AppStart.show(shadowOf(me.getActivity()).getNextStartedActivity());
        assertEquals(FollowingGroupsActivity.class, groups.getClass());
        // Waiting for the name makes sure the list has loaded before its rows are read.
        ForumHomeTest.waitFor(groups, "Second board");
        FollowingGroupsFragment list = (FollowingGroupsFragment) ((FollowingGroupsActivity) groups)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // below the "add more" row, the followed forums in their saved order
        assertEquals(Arrays.asList("Stand-in forum", "Second board"), rows(list).subList(1, 3));

        menu(list, "Second board", "move_to_top");
        // The new order shows in the rows at once. The saved order is polled below, because the
        // save is not assumed to be done yet.
        assertEquals(Arrays.asList("Second board", "Stand-in forum"), rows(list).subList(1, 3));
        // the new order is saved: the moved forum now loads first
        assertTrue(TestSupport.idleUntil(() -> "Second board".equals(
                ((TapatalkForum) AccountOrder.loadAccounts(groups).get(0)).getName()), 10000));

        menu(list, "Second board", "delete");
        // Unfollowing must remove forum 5152, looked up by its id as a string, from local storage;
        // after that its row disappears.
        assertTrue(TestSupport.idleUntil(() -> new ForumManager().getForumById(groups, "5152") == null, 10000));
        ForumHomeTest.waitFor(groups, "Second board", false);
    }

    @Test
    public void newGroupIsListedAndLeftOnDirectory() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("admin");
        AccountEntryActivity entry = (AccountEntryActivity) me.getActivity();
        assertTrue(TestSupport.idleUntil(() -> entry.auInfoSynced, 10000));
        // nanoTime modulo 100000 gives up to five digits, so runs make distinct groups.
        // substring(8) drops the eight-letter tdirmine prefix, so the handle tdirmine4271 gives
        // the name Tdir Mine4271.
        String handle = "tdirmine" + System.nanoTime() % 100000;
        String name = "Tdir Mine" + handle.substring(8);
        // The group is created from the same entry activity whose Me tab is used afterwards.
        CreateGroupActivityTest.createGroup(entry, handle, name);

        // back on the same Me tab, My groups lists the new group below the "add more" row
        assertTrue(EntryProfileFragmentTest.clickText(me.getView(), me.getString(R.string.my_groups)));
        Activity groups = AppStart.show(shadowOf(entry).getNextStartedActivity());
        ForumHomeTest.waitFor(groups, name);
        FollowingGroupsFragment list = (FollowingGroupsFragment) ((FollowingGroupsActivity) groups)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Row 0 is the add more entry; the new group comes after it.
        assertEquals(groups.getString(R.string.favforum_add_more), rows(list).get(0));

        // leaving it is kept on the directory
        menu(list, name, "delete");
        ForumHomeTest.waitFor(groups, name, false);
        // serverUserInfo reads the user's data from the directory. The name dropping out of it
        // shows the unfollow reached the server, not just the local list.
        assertTrue(TestSupport.idleUntil(() -> !AccountSettingsTest.serverUserInfo().contains(name), 10000));
    }

    @Test
    public void rowMenuOpenWhenScreenIsRecreatedGoesAway() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        assertTrue(TestSupport.idleUntil(() -> ((AccountEntryActivity) me.getActivity()).auInfoSynced, 10000));
        assertTrue(EntryProfileFragmentTest.clickText(me.getView(), me.getString(R.string.my_groups)));
        // An ActivityController is built here, unlike the other tests, because the test needs to
        // call recreate later.
        ActivityController<FollowingGroupsActivity> groups = Robolectric.buildActivity(
                FollowingGroupsActivity.class, shadowOf(me.getActivity()).getNextStartedActivity()).setup();
        ForumHomeTest.waitFor(groups.get(), "Stand-in forum");
        FollowingGroupsFragment list = (FollowingGroupsFragment) groups.get()
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Opens the row menu without the menu helper, because no entry is picked.
        list.recyclerView.getChildAt(rows(list).indexOf("Stand-in forum")).findViewById(R.id.favforum_more_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row menu is a ForumMenuDialog fragment added under the tag dialog.
        assertTrue(groups.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof ForumMenuDialog);

        // the remade menu has no forum nor list to act on, so it is not shown again
        groups.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(groups.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
