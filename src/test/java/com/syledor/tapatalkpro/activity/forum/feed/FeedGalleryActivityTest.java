/*
 * Tests the forum image gallery screen under Robolectric. The reflection helper get reads private
 * fields, and postImage uses it to reach into the test forum server's data, build an attachment
 * and link it to a topic's first post before any screen loads. The test then opens the gallery for
 * member demo and waits for the topic title. It checks that the grid uses a staggered layout and
 * that tapping the title's card starts the thread screen.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static com.syledor.tapatalkpro.forum.pm.ForumPmTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forum's image gallery: the images posted in the stand-in forum, from the directory. */
@RunWith(RobolectricTestRunner.class)
public class FeedGalleryActivityTest {

    /** The value of the object's field with the name, however private. */
    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class and not its superclasses, so a
        // field declared in a parent class throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Puts a PNG on the first post of the topic with the title, as an upload with the post would. */
    @SuppressWarnings("unchecked")
    static void postImage(String title) throws Exception {
        Object data = get(TestSupport.servers().forum, "data");
        // The attachment class is known only by name, so it is loaded with Class.forName and built
        // through its no-argument constructor, which is first made accessible.
        Constructor<?> make = Class.forName("standin.forum.ForumData$Attachment").getDeclaredConstructor();
        make.setAccessible(true);
        Object image = make.newInstance();
        Field id = image.getClass().getDeclaredField("id");
        id.setAccessible(true);
        // The id 9901 must match both the key in the attachments map and the entry added to the
        // post's attachment ids.
        id.set(image, "9901");
        Field type = image.getClass().getDeclaredField("contentType");
        type.setAccessible(true);
        type.set(image, "image/png");
        Field bytes = image.getClass().getDeclaredField("data");
        bytes.setAccessible(true);
        bytes.set(image, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The maps are changed while holding the data object's monitor, the same lock that has in
        // PostLikeTest takes while reading posts.
        synchronized (data) {
            ((Map<String, Object>) get(data, "attachments")).put("9901", image);
            for (Object topic : ((Map<String, Object>) get(data, "topics")).values()) {
                // Every topic with the title gets the image on its first post. If no title
                // matches, the attachment is still stored but no post refers to it. get(0) throws
                // if a matching topic has no posts.
                if (title.equals(get(topic, "title"))) {
                    Object post = ((List<Object>) get(topic, "posts")).get(0);
                    ((List<String>) get(post, "attachmentIds")).add("9901");
                }
            }
        }
    }

    @Test
    public void galleryShowsPostedImagesByTopic() throws Exception {
        // The image is posted before the gallery opens, so its first load already includes it.
        postImage("Hello everyone");
        // the intent FeedGalleryActivity.start sends
        final Activity gallery = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), FeedGalleryActivity.class)
                .putExtra("tapatalkforum", ForumHomeTest.forum("demo")));
        assertTrue(shows(gallery, gallery.getString(R.string.upper_gallery)));
        // The gallery loads asynchronously, so idleUntil keeps running the looper until the title
        // shows, for at most 15000 ms.
        assertTrue(TestSupport.idleUntil(() -> shows(gallery, "Hello everyone"), 15000));
        RecyclerView grid = gallery.findViewById(R.id.recyclerview);
        assertTrue(grid.getLayoutManager() instanceof StaggeredGridLayoutManager);

        // a tap on the image opens its topic
        View card = ForumHomeTest.find(gallery.getWindow().getDecorView(), "Hello everyone");
        while (card.getParent() != grid) card = (View) card.getParent();
        card.performClick();
        // Robolectric records the intent instead of starting the activity. getNextStartedActivity
        // returns that recorded intent so its target can be checked.
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());
    }
}
