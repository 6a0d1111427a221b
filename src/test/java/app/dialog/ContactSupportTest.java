/*
 * Opens the Me tab for the user, scrolls the profile list to its last row, clicks the contact
 * entry, and checks the Activity that gets started. That Activity must be a chooser wrapping a
 * send intent to the support mailbox, whose body names the user and the account status.
 */
package app.dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.directory.profile.EntryProfileFragment;
import com.syledor.tapatalkpro.directory.profile.EntryProfileFragmentTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacting support from the Me tab: a mail to support, chosen through a mail client chooser, tells who is asking. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

    @Test
    public void contactUsMailsSupport() throws Exception {
        EntryProfileFragment me = EntryProfileFragmentTest.openMeTab("demo");
        View root = me.getView();
        RecyclerView list = root.findViewById(R.id.profile_listview);
        // Scrolling to the last position and idling the main looper binds the bottom rows, so
        // clickText can find the contact entry among the shown views.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EntryProfileFragmentTest.clickText(root, me.getString(R.string.connect_us)));

        // The chooser is the last started intent, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(me.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Passing body as the message prints the whole text when a line is missing.
        assertTrue(body, body.contains("TT Username : demo") && body.contains("TT Status : confirmed"));
    }
}
