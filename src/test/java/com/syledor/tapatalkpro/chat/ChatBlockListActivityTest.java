/*
 * Drives one Robolectric test that signs demo in, blocks the one-to-one thread with user 1, and
 * checks that the block is kept on the server and restored after its local record is deleted. It
 * then unblocks that user from the block list in settings. Navigation comes from the static
 * helpers of other test classes, and TestSupport.idleUntil polls each asynchronous step with a
 * timeout. Chat state lives in the local database (DaoCore) and on the server, so tearDown signs
 * out after the test.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUserConnection;
import com.ralberia.chatsdk.dao.BUserConnectionDao;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfileTest;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.settings.AccountSettingsTest;
import com.tapatalk.kontrolkalemicomforum.R;

import de.greenrobot.dao.Property;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blocking in chat: a blocked user is listed on the block list in the app's settings, and a long press unblocks them. */
@RunWith(RobolectricTestRunner.class)
public class ChatBlockListActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test starts from a signed-out
        // chat.
        ChatSignInTest.signOut();
    }

    @Test
    public void blockListShowsAndUnblocks() throws Exception {
        Activity from = ChatSignInTest.signInToChat("demo");
        // The id comes from ChatManager.buildThreadId, the id the app builds for user 1;
        // fetchOrCreateEntity returns the stored thread or makes one, and the type is saved before
        // blockUser sees it.
        BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, ChatManager.buildThreadId("1"));
        thread.setType("1to1");
        DaoCore.updateEntity(thread);

        ChatManager.getInstance().blockUser(thread);
        // Checked right after blockUser, with no polling, so the local block must be recorded at
        // once, before the server round-trip.
        assertTrue(ChatManager.getInstance().isConnectedThread(thread));
        // the directory keeps it as a block: admin's public profile tells it, and a sign-in on a
        // device without it brings it back
        assertTrue(TestSupport.idleUntil(() -> PublicProfileTest.blocking(1), 10000));
        // Deletes the connection owned by the current user for entity 1 with type 2; the values
        // match the three properties in the order given.
        DaoCore.deleteEntity(DaoCore.fetchEntityWithProperties(BUserConnection.class, new Property[]{BUserConnectionDao.Properties.OwnerId,
                BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type},
                ChatManager.getInstance().getCurrentUser().getId(), "1", 2));
        assertFalse(ChatManager.getInstance().isConnectedUser("1"));
        // The test expects opening the Me tab to bring the block back from the directory, so the
        // poll waits up to 10 s for it.
        EntryProfileFragmentTest.openMeTab();
        assertTrue(TestSupport.idleUntil(() -> ChatManager.getInstance().isConnectedUser("1"), 10000));

        // The list is reached through the settings entry labelled blocked_list_users, and the
        // screen must show the same string.
        Activity list = AccountSettingsTest.openFromSettings(from.getString(R.string.blocked_list_users));
        assertEquals(ChatBlockListActivity.class, list.getClass());
        assertTrue(AppStart.texts(list.getWindow().getDecorView(), new ArrayList<String>())
                .contains(list.getString(R.string.blocked_list_users)));
        // The rows fill asynchronously, so the poll waits until any text view in the window shows
        // admin.
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(list.getWindow().getDecorView(), new ArrayList<String>())
                .contains("admin"), 10000));

        ListView users = list.findViewById(R.id.participates_list);
        // The long-click listener is called directly with the first row, position 0, rather than
        // through a touch event.
        users.getOnItemLongClickListener().onItemLongClick(users, users.getChildAt(0), 0, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the latest dialog confirms the unblock.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the immediate checks
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ChatManager.getInstance().isConnectedUser("1"));
        // Footers count in the adapter, so subtracting them leaves the number of blocked users,
        // which must be zero.
        assertEquals(0, users.getAdapter().getCount() - users.getFooterViewsCount());
        // The server side clears last, so it alone is polled.
        assertTrue(TestSupport.idleUntil(() -> !PublicProfileTest.blocking(1), 10000));
    }
}
