package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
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
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(room.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(room.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        File picture = new File(room.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        room.findViewById(R.id.sendimage_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra("image", new Image(picture.getPath(), picture.getName(), picture.lastModified(), "image/png"));
        shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1"));
        assertTrue(TestSupport.idleUntil(() -> !stored.isEmpty() && stored.get(0).contains("/files/"), 10000));
        HttpURLConnection image = (HttpURLConnection) new URL(stored.get(0)).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentType().startsWith("image/"));
    }
}
