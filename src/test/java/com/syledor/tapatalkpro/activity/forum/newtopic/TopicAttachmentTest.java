package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.adapter.ForumMenuAdapter;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;
import com.syledor.tapatalkpro.photo_selector.PhotoSelectorActivity;
import com.syledor.tapatalkpro.photo_selector.PreviewImageActivity;
import com.syledor.tapatalkpro.photo_selector.loader.ImageFolderLoader;
import com.syledor.tools.image.imagedownload.ImageAttachmentView;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo of the device's media store, picked and previewed from the new topic composer's
 * attachment strip, is uploaded to the forum stand-in with upload_attach and posted with the
 * topic, which the forum then holds with the photo attached and the thread shows; photos removed
 * from the strip, or deleted in their preview, are left out of the topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TopicAttachmentTest {

    /** The device's media store as the picker queries it: one photo. */
    public static class MediaStoreProvider extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(ImageFolderLoader.PROJECTION);
            cursor.addRow(new Object[]{photo.getAbsolutePath(), photo.getName(), 1700000000L, "image/jpeg",
                    photo.length(), 1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A photo file on the device, listed by the media store. */
    public static File photoInMediaStore(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaStoreProvider.photo = photo;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return photo;
    }

    /** Clicks the row of the shown menu dialog whose action is the given one. */
    public static void chooseAction(String action) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (action.equals(((ForumMenuAdapter) adapter).getItemText(i))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + action);
    }

    /**
     * In the photo picker the host started for a result: taps the first photo of the media store,
     * chooses it in its preview and hands the picker's result back to the host.
     */
    public static void pickFirstPhoto(Activity host) throws Exception {
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        Activity picker = AppStart.show(gallery.intent);
        GridView grid = picker.findViewById(R.id.grid);
        assertTrue(TestSupport.idleUntil(() -> grid.getChildCount() > 0, 10000));
        assertEquals(grid.getColumnWidth(), grid.getChildAt(0).getHeight());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PreviewImageActivity.class.getName(), preview.intent.getComponent().getClassName());
        Activity shown = AppStart.show(preview.intent);
        assertEquals(MediaStoreProvider.photo.getName(),
                String.valueOf(((AppCompatActivity) shown).getSupportActionBar().getTitle()));
        shadowOf(shown).clickMenuItem(1);
        shadowOf(picker).receiveResult(preview.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(gallery.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPhotoIsUploadedWithNewTopic() throws Exception {
        CreateTopicActivity create = postPhotoTopic("Holiday photo");

        // The forum holds the photo as the new topic's attachment.
        String topicId = shadowOf(create).getResultIntent().getStringExtra("topic_id");
        HashMap post = (HashMap) ((Object[]) PollTest.call(create.getStatus(), "get_thread", topicId, 0, 19).get("posts"))[0];
        HashMap attachment = (HashMap) ((Object[]) post.get("attachments"))[0];
        assertEquals("beach.jpg", new String((byte[]) attachment.get("filename")));
        assertEquals("image", attachment.get("content_type"));

        // Read in the thread, the post shows the photo under its name.
        Activity news = ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "News");
        Activity thread = ForumHomeTest.clickRow(news, "Holiday photo");
        ForumHomeTest.waitFor(thread, "beach.jpg");
        // the text without the photo's [ATTACH] tag, which only the raw post (for editing) keeps
        ForumHomeTest.waitFor(thread, "The beach this summer.");
        assertTrue(new String((byte[]) PollTest.call(create.getStatus(), "get_raw_post", post.get("post_id")).get("post_content"))
                .startsWith("The beach this summer.[ATTACH=full]"));
        ImageAttachmentView photo = (ImageAttachmentView) ((ViewGroup) thread.findViewById(R.id.post_attachments)).getChildAt(0);
        assertTrue(TestSupport.idleUntil(() -> photo.imageView.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void postedFileShowsByNameAndOpens() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "route.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 the route".getBytes());
        }
        // the file chooser answers with the file
        postFileTopic(Uri.fromFile(pdf), "The route as a file.");

        // Read in the thread, the file is an entry with its name and size; a tap opens its address.
        Activity thread = ForumHomeTest.clickRow(ForumHomeTest.clickRow(ForumHomeTest.open(ForumHomeTest.forum("demo")), "News"), "Hike route");
        ForumHomeTest.waitFor(thread, "route.pdf");
        ForumHomeTest.waitFor(thread, pdf.length() + " B");
        ((ViewGroup) thread.findViewById(R.id.post_attachments)).getChildAt(0).performClick();
        Intent open = shadowOf(thread).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        try (InputStream in = new URL(open.getDataString()).openStream()) {
            assertEquals("%PDF-1.4 the route", new String(in.readAllBytes()));
        }
    }

    @Test
    public void fileThatCannotBeReadFailsAndTopicIsStillPosted() throws Exception {
        // the file chooser answers with a web link, which the device can't open as a file
        postFileTopic(Uri.parse(TestSupport.servers().forumUrl + "/files/route.pdf"), "The route follows.");
    }

    /**
     * Demo posts "Hike route" in News with the text and the file the composer's file chooser
     * answers with, once every upload has ended.
     */
    private static void postFileTopic(Uri file, String content) throws Exception {
        final CreateTopicActivity create = PollTest.composer();
        final RecyclerView strip = create.findViewById(R.id.create_topic_attachments);
        assertTrue(TestSupport.idleUntil(() -> strip.isShown() && strip.getChildCount() > 0, 10000));
        strip.getChildAt(0).performClick();
        chooseAction(ForumMenuAdapter.ACTION_ATTACH);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(file));
        assertTrue(TestSupport.idleUntil(() -> create.uploadCount == 0 && create.attachAdapter.allUploadsFinished(), 10000));
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("Hike route");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText(content);
        create.findViewById(R.id.newtopic_fab).performClick();
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));
    }

    /**
     * Demo posts a topic in News with the device's photo "beach.jpg", picked from the composer's
     * attachment strip (on a tall screen, where the strip shows); returns the finished composer.
     */
    public static CreateTopicActivity postPhotoTopic(String subject) throws Exception {
        photoInMediaStore("beach.jpg");
        final CreateTopicActivity create = PollTest.composer();
        final RecyclerView strip = create.findViewById(R.id.create_topic_attachments);
        assertTrue(TestSupport.idleUntil(() -> strip.isShown() && strip.getChildCount() > 0, 10000));
        strip.getChildAt(0).performClick();
        chooseAction(ForumMenuAdapter.ACTION_GALLERY);

        pickFirstPhoto(create);

        assertTrue(TestSupport.idleUntil(() -> create.attachAdapter.allUploadsFinished(), 10000));
        ((EditText) create.findViewById(R.id.create_topic_subject)).setText(subject);
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("The beach this summer.");
        create.findViewById(R.id.newtopic_fab).performClick();
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));
        return create;
    }

    /** Picks the media store's photo in the composer's gallery and waits for its upload; returns its tile. */
    public static View upload(CreateTopicActivity create) throws Exception {
        RecyclerView strip = create.findViewById(R.id.create_topic_attachments);
        int tiles = create.attachAdapter.getItemCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        strip.findViewHolderForAdapterPosition(tiles - 1).itemView.performClick();
        chooseAction(ForumMenuAdapter.ACTION_GALLERY);
        pickFirstPhoto(create);
        assertTrue(TestSupport.idleUntil(() -> create.attachAdapter.getItemCount() > tiles
                && create.attachAdapter.allUploadsFinished(), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return strip.findViewHolderForAdapterPosition(tiles - 1).itemView;
    }

    @Test
    public void removedPhotosAreNotPosted() throws Exception {
        photoInMediaStore("beach.jpg");
        final CreateTopicActivity create = PollTest.composer();
        final RecyclerView strip = create.findViewById(R.id.create_topic_attachments);
        assertTrue(TestSupport.idleUntil(() -> strip.isShown() && strip.getChildCount() > 0, 10000));
        upload(create).findViewById(R.id.upload_cancel).performClick();
        // deleted in its preview
        upload(create).findViewById(R.id.attach_icon).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(create).getNextStartedActivityForResult();
        Activity shown = AppStart.show(preview.intent);
        shadowOf(shown).clickMenuItem(1);
        shadowOf(create).receiveResult(preview.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertEquals(1, create.attachAdapter.getItemCount());
        // both removals answered by the forum
        assertTrue(TestSupport.idleUntil(() -> create.uploadCount == 0, 10000));

        ((EditText) create.findViewById(R.id.create_topic_subject)).setText("No photo");
        ((EditText) create.findViewById(R.id.create_topic_content)).setText("Changed my mind.");
        create.findViewById(R.id.newtopic_fab).performClick();
        assertTrue(TestSupport.idleUntil(create::isFinishing, 10000));
        String topicId = shadowOf(create).getResultIntent().getStringExtra("topic_id");
        HashMap post = (HashMap) ((Object[]) PollTest.call(create.getStatus(), "get_thread", topicId, 0, 19).get("posts"))[0];
        assertEquals(0, ((Object[]) post.get("attachments")).length);
    }
}
