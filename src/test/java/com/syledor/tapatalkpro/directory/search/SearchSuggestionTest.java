package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search box suggests completions while typing, and offers the searches made before once emptied. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionTest {

    /** Runs the main looper (its clock too, for the box's 400 ms wait) until the screen shows the text. */
    private static boolean showsSoon(Activity a, String text) throws Exception {
        return TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ForumPmTest.find(a.getWindow().getDecorView(), text) != null;
        }, 15000);
    }

    @Test
    public void suggestionSearchesAndSubmittedQueryIsRemembered() throws Exception {
        AccountEntryActivity entry = (AccountEntryActivity) EntryProfileFragmentTest.openMeTab("demo").getActivity();
        entry.openAddMore();
        Activity search = AppStart.show(shadowOf(entry).getNextStartedActivity());
        EditText input = search.findViewById(R.id.search);
        input.setText("tech");
        assertTrue(showsSoon(search, "technology"));

        // tapping the suggestion searches it; submitting keeps it in the history
        ForumPmTest.click(ForumPmTest.find(search.getWindow().getDecorView(), "technology"));
        assertEquals("technology", input.getText().toString());
        assertTrue(showsSoon(search, "Stand-in forum"));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        search.findViewById(R.id.clear).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(showsSoon(search, "technology"));
    }
}
