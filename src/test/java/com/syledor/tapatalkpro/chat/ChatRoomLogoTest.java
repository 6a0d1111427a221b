package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group room's creator changes its logo from the room settings: the picked image is uploaded and set. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomLogoTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void creatorChangesGroupLogo() throws Exception {
        int carolId = CreateGroupChatTest.signUpElsewhere("carol" + System.nanoTime() % 100000);
        ChatSignInTest.signIn("demo");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ChatSignInTest.chatLogin(from));
        final BThread[] created = new BThread[1];
        ChatManager.getInstance().getChatCore()
                .createRoom(from, Arrays.asList(new BUser("1", null), new BUser(String.valueOf(carolId), null)))
                .done(thread -> created[0] = (BThread) thread);
        assertTrue(TestSupport.idleUntil(() -> created[0] != null, 10000));
        String roomId = created[0].getEntityID();
        Activity info = AppStart.show(new Intent(from, ChatRoomInfoActivity.class).putExtra("bthread", created[0]).putExtra("open", 1));

        // A device with camera and storage access and a gallery app.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(info.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(info.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        File picture = new File(info.getCacheDir(), "logo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(info).clickMenuItem(1004);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Intent picked = new Intent().putExtra("image", new Image(picture.getPath(), picture.getName(), picture.lastModified(), "image/png"));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        assertTrue(TestSupport.idleUntil(() -> info.getString(R.string.change_photo_successfully).equals(ShadowToast.getTextOfLatestToast()), 10000));
        String logo = ChatRoomInfoActivityTest.serverRoom(roomId).getString("room_logo");
        HttpURLConnection image = (HttpURLConnection) new URL(logo).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentType().startsWith("image/"));
    }
}
