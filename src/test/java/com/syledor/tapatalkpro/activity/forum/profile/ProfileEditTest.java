package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.EditText;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member edits a field of their own forum profile; the forum keeps it and the profile shows it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void memberEditsProfileField() throws Exception {
        ProfilesActivity profile = IgnoreUserTest.profile("demo", "demo");

        shadowOf(profile).clickMenuItem(4); // handled, though the fragment answers false
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) profile.findViewById(R.id.required_field_item_value_et)).setText("Hello from the board");
        shadowOf(profile).clickMenuItem(0);
        assertTrue(TestSupport.idleUntil(() -> "Hello from the board".equals(new String((byte[])
                BanUserTest.userInfo(profile.getStatus(), "demo").get("display_text"))), 10000));
        shadowOf(profile).clickMenuItem(android.R.id.home);
        ForumHomeTest.waitFor(profile, "Hello from the board");
    }
}
