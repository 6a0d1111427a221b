/*
 * A guest on a forum's home screen selects the Unread tab, taps its lock card and fills the login
 * dialog that opens. fields walks the dialog's view tree depth-first in child order and collects
 * its text fields, so the first is taken as the user name and the second as the password. The test
 * then polls ForumStatusManager until the forum's status reports a login as demo.
 */
package com.syledor.tapatalkpro.directory.feed.cards;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A guest on a forum's Unread tab, which needs a login, logs in from the tab's lock card. */
@RunWith(RobolectricTestRunner.class)
public class NoPermissionLoginTest {

    /** The text fields under the view, in order. */
    private static List<EditText> fields(View view, List<EditText> found) {
        // A view is added before its children, so fields come out in depth-first, pre-order layout
        // order.
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
        // Returns the list it was given, so a caller can pass a new one and use the result
        // directly.
        return found;
    }

    @Test
    public void lockCardLogsGuestIn() throws Exception {
        SlidingMenuActivity home = ForumHomeTest.open(ForumHomeTest.forum(null));
        // Precondition: the forum session starts logged out.
        assertFalse(home.getForumStatus().isLogin());
        TabLayout bar = home.findViewById(R.id.tab_layout);
        // Every tab whose text equals the Unread label is selected; if none matches, no tab is
        // selected.
        for (int i = 0; i < bar.getTabCount(); i++) {
            // String.valueOf turns a null tab text into "null" instead of throwing.
            if (home.getString(R.string.home_page_unread).equals(String.valueOf(bar.getTabAt(i).getText()))) {
                bar.getTabAt(i).select();
            }
        }

        // the tab shows its lock card; a tap asks for the forum's user name and password
        String lock = home.getString(R.string.no_permission_feature);
        ForumHomeTest.waitFor(home, lock);
        ForumHomeTest.find(home.getWindow().getDecorView(), lock).performClick();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 0 takes the user name and index 1 the password, following the view-tree order.
        List<EditText> inputs = fields(login.getWindow().getDecorView(), new ArrayList<EditText>());
        inputs.get(0).setText("demo");
        inputs.get(1).setText("demo");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final int forumId = home.getForumStatus().getId();
        // The manager is asked by id on each poll; a null status counts as not yet logged in.
        assertTrue(TestSupport.idleUntil(() -> {
            ForumStatus status = ForumStatusManager.getInstance().getForumStatus(forumId);
            return status != null && status.isLogin();
        }, 15000));
        assertEquals("demo", ForumStatusManager.getInstance().getForumStatus(forumId).getCurrentUserName());
    }
}
