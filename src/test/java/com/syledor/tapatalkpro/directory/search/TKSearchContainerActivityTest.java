/*
 * From the Me tab's account screen, opens the add-more search and types a query. It then advances
 * the main looper's clock past the box's delay, presses Enter, and waits for the forum row among
 * the results.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search groups from the account screen's "add more": the typed query finds the directory's forum. */
@RunWith(RobolectricTestRunner.class)
public class TKSearchContainerActivityTest {

    @Test
    public void searchFindsGroup() throws Exception {
        // The Me tab is opened only to get a signed-in account screen from which the search can be
        // launched.
        AccountEntryActivity entry = (AccountEntryActivity) EntryProfileFragmentTest.openMeTab("demo").getActivity();
        entry.openAddMore();
        // openAddMore only starts the search activity, so the intent is taken from the host's
        // shadow and shown.
        Activity search = AppStart.show(shadowOf(entry).getNextStartedActivity());
        assertEquals(TKSearchContainerActivity.class, search.getClass());
        EditText input = search.findViewById(R.id.search);
        input.setText("stand-in");
        // The box waits 400 ms of main-thread time after typing before it searches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The results arrive asynchronously, so the texts are polled for up to 15000 ms.
        assertTrue(TestSupport.idleUntil(() -> AppStart.texts(search.getWindow().getDecorView(),
                new ArrayList<String>()).contains("Stand-in forum"), 15000));
    }
}
