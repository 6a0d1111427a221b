package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending an image in a room: pick it from the gallery, it is uploaded and sent as a message with its link. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void pickedImageIsUploadedAndSent() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        // A device with storage access and a gallery app.
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addGalleryApp(room);
        File picture = picture(room, "picked.png", 40, 30, Color.RED);

        sendPicture(room, picture);

        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1"));
        assertTrue(TestSupport.idleUntil(() -> !stored.isEmpty() && stored.get(0).contains("/files/"), 10000));
        HttpURLConnection image = (HttpURLConnection) new URL(stored.get(0)).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentType().startsWith("image/"));
    }

    /** A gallery app on the device that answers ACTION_PICK for images. */
    public static void addGalleryApp(Activity screen) throws Exception {
        addApp(screen, new ComponentName("org.example.gallery", "org.example.gallery.Pick"), Intent.ACTION_PICK, "image/*");
    }

    /** An app on the device whose activity answers the action for the data type. */
    public static void addApp(Activity screen, ComponentName app, String action, String type) throws Exception {
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** A one-colour PNG picture of the size in the cache folder. */
    public static File picture(Context context, String name, int width, int height, int color) throws Exception {
        File picture = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Sends the picture from the room: the image button, "gallery", and the gallery app's pick. */
    public static void sendPicture(Activity room, File picture) {
        room.findViewById(R.id.sendimage_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra("image", new Image(picture.getPath(), picture.getName(), picture.lastModified(), "image/png"));
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    }
}
