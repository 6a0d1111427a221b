package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.search.ForumSearchTest;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's avatar seen full screen from their forum profile and shared to another app. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareTest {

    /** A 1x1 GIF (shared as a copied file; a still image would go through MediaStore's decoder). */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Gives the user an avatar on the forum stand-in, as an avatar upload would. */
    @SuppressWarnings("unchecked")
    private static void avatar(String user) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        Constructor<?> make = Class.forName("standin.forum.ForumData$Attachment").getDeclaredConstructor();
        make.setAccessible(true);
        Object image = make.newInstance();
        set(image, "id", "9902");
        set(image, "contentType", "image/gif");
        set(image, "data", GIF);
        synchronized (data) {
            ((Map<String, Object>) get(data, "attachments")).put("9902", image);
            for (Object u : ((Map<?, ?>) get(data, "users")).values()) {
                if (user.equals(get(u, "name"))) set(u, "avatarId", "9902");
            }
        }
    }

    @Test
    public void avatarIsSharedFromFullScreen() throws Exception {
        avatar("demo");
        TapatalkForum forum = ForumHomeTest.forum("admin");
        forum.setId(1); // the id the directory stand-in knows, so the profile screen finds the forum
        SlidingMenuActivity home = ForumHomeTest.open(forum);
        Activity search = ForumSearchTest.searchMembers(home, "dem");
        Activity profile = ForumHomeTest.clickRow(search, "demo");
        ForumHomeTest.waitFor(profile, profile.getString(R.string.member_since));

        profile.findViewById(R.id.avatar).performClick();
        final Activity full = AppStart.show(shadowOf(profile).getNextStartedActivity());
        assertEquals(ImageViewFullScreenActivity.class, full.getClass());
        View loading = full.findViewById(R.id.progress);
        assertTrue(TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE, 10000));
        shadowOf(full).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
