package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.EditText;

import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member edits a field of their own forum profile; the forum keeps it and the profile shows it. Edit
 * profile is not offered while the profile reloads after the save.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** The signature the forum stand-in holds for the user. */
    private static Object signature(Object data, String name) throws Exception {
        synchronized (data) {
            for (Object u : ((Map<?, ?>) get(data, "users")).values()) {
                if (name.equals(get(u, "name"))) return get(u, "signature");
            }
        }
        return null;
    }

    @Test
    public void memberEditsProfileField() throws Exception {
        ProfilesActivity profile = IgnoreUserTest.profile("demo", "demo");

        shadowOf(profile).clickMenuItem(4); // handled, though the fragment answers false
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) profile.findViewById(R.id.required_field_item_value_et)).setText("Hello from the board");
        Object data = get(TestSupport.servers().forum, "data");
        synchronized (data) { // the forum answers the save once the member is back on the profile
            shadowOf(profile).clickMenuItem(0);
            shadowOf(profile).clickMenuItem(android.R.id.home);
            assertTrue(TestSupport.idleUntil(() -> BanUserTest.offers(profile, 4), 10000));
        }
        long end = System.currentTimeMillis() + 10000;
        while (!"Hello from the board".equals(signature(data, "demo"))) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        synchronized (data) { // the profile reloads, and the forum has not answered yet
            assertTrue(TestSupport.idleUntil(() -> !BanUserTest.offers(profile, 4), 10000));
        }
        ForumHomeTest.waitFor(profile, "Hello from the board");
        assertTrue(TestSupport.idleUntil(() -> BanUserTest.offers(profile, 4), 10000));
    }
}
