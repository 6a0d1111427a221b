/*
 * Gives a member an avatar by writing straight into the forum server's in-memory data. It then
 * opens that member's profile as the admin, taps the avatar into ImageViewFullScreenActivity, and
 * shares it. avatar builds a nested attachment object by reflection, fills in its id, type and
 * bytes, and links it to the user under the data object's lock. The test waits for the image to
 * load, picks menu item 0, and checks that a chooser wraps a send intent with the image's type and
 * a stream URI.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

import static com.syledor.tapatalkpro.activity.forum.feed.FeedGalleryActivityTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's avatar seen full screen from their forum profile and shared to another app. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareTest {

    /** A 1x1 GIF (shared as a copied file; a still image would go through MediaStore's decoder). */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /**
     * getDeclaredField finds only fields declared on the object's own class, private ones
     * included; a field inherited from a superclass would not be found.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Gives the user an avatar on the forum stand-in, as an avatar upload would. */
    @SuppressWarnings("unchecked")
    private static void avatar(String user) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        // The nested attachment class is loaded by name, and its no-argument constructor is made
        // accessible before use.
        Constructor<?> make = Class.forName("standin.forum.ForumData$Attachment").getDeclaredConstructor();
        make.setAccessible(true);
        Object image = make.newInstance();
        set(image, "id", "9902");
        set(image, "contentType", "image/gif");
        set(image, "data", GIF);
        // Both writes happen inside one synchronized block on the data object, so a reader that
        // holds the same lock sees the attachment and the user's avatarId together.
        synchronized (data) {
            ((Map<String, Object>) get(data, "attachments")).put("9902", image);
            for (Object u : ((Map<?, ?>) get(data, "users")).values()) {
                // Every user with the given name gets the avatar id; if no name matches, no user
                // is changed.
                if (user.equals(get(u, "name"))) set(u, "avatarId", "9902");
            }
        }
    }

    @Test
    public void avatarIsSharedFromFullScreen() throws Exception {
        avatar("demo");
        Activity profile = BanUserTest.demoProfileForAdmin();

        profile.findViewById(R.id.avatar).performClick();
        final Activity full = AppStart.show(shadowOf(profile).getNextStartedActivity());
        assertEquals(ImageViewFullScreenActivity.class, full.getClass());
        View loading = full.findViewById(R.id.progress);
        // Sharing is tried only after the progress view is gone, which the test takes to mean the
        // image has loaded.
        assertTrue(TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
        shadowOf(full).clickMenuItem(0);
        // Idling lets any work the menu tap posted to the main thread run, which starts the
        // chooser checked below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type matches the contentType set in avatar, so the shared file keeps the image's
        // type.
        assertEquals("image/gif", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
