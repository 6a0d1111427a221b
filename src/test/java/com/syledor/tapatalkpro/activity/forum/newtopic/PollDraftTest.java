/*
 * Drives the new-topic composer into its poll screen, fills a subject and the first option, closes
 * it through the home button and picks the close dialog's neutral "save draft" button. It then
 * reopens the poll screen from the same composer, accepts the dialog that offers the draft, and
 * checks that the form is filled again. The composer comes from PollTest.composer, and the test
 * waits on its refreshing flag before using the poll menu item.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A poll left unsaved is kept as a draft and offered again the next time the poll screen opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PollDraftTest {

    /** Opens the poll screen from the composer's poll menu item. */
    private static Activity openPoll(Activity create) throws Exception {
        // Robolectric only records the intent that a menu click starts, so the recorded intent is
        // taken off the queue and launched by hand. Each call uses up one queued intent.
        shadowOf(create).clickMenuItem(2);
        return AppStart.show(shadowOf(create).getNextStartedActivity());
    }

    /**
     * Reads the option text in the given row of the options container. A row index past the last
     * child gives a null view and a NullPointerException.
     */
    private static String option(Activity poll, int row) {
        ViewGroup rows = poll.findViewById(R.id.options_container);
        return ((EditText) rows.getChildAt(row).findViewById(R.id.poll_option_text)).getText().toString();
    }

    @Test
    public void closedPollIsKeptAsDraftAndRestored() throws Exception {
        final CreateTopicActivity create = PollTest.composer();
        // Waits up to 10000 ms for the composer's refreshing flag to be true before the poll menu
        // item is clicked.
        assertTrue(TestSupport.idleUntil(() -> create.refreshing, 10000));

        Activity poll = openPoll(create);
        ((EditText) poll.findViewById(R.id.poll_subject)).setText("Lunch?");
        ViewGroup rows = poll.findViewById(R.id.options_container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.poll_option_text)).setText("Pizza");
        // closing asks: discard, keep editing or save a draft
        shadowOf(poll).clickMenuItem(android.R.id.home);
        AlertDialog close = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the label before clicking, so the test fails if the neutral button ever stops
        // being the save-draft choice.
        assertEquals(poll.getString(R.string.save_draft), close.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        close.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main-looper work that the button click posted, which includes finishing the
        // poll screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(poll.isFinishing());
        // Saving a draft still ends the poll screen as cancelled, so the composer receives no poll
        // from this visit.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(poll).getResultCode());

        // the next visit offers the draft; taking it fills the form again
        Activity again = openPoll(create);
        // Reopening from the same composer shows the draft offer at once, and its positive button
        // takes the draft.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lunch?", ((EditText) again.findViewById(R.id.poll_subject)).getText().toString());
        assertEquals("Pizza", option(again, 0));
        // Only row 0 was filled, so the restored form keeps a second, empty option row.
        assertEquals("", option(again, 1));
    }
}
