/*
 * Changes a group room's logo from its settings screen against the live chat server. Demo creates
 * a room with a freshly signed-up user and opens the settings. The test then hands the screen a
 * picked image as an activity result, in place of a gallery. The check is the server's listing of
 * the room, whose logo URL must serve an image.
 */
package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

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
        Activity from = ChatSignInTest.signInToChat("demo");
        BThread created = CreateGroupChatTest.createGroup(from, carolId);
        String roomId = created.getEntityID();
        Activity info = AppStart.show(new Intent(from, ChatRoomInfoActivity.class).putExtra("bthread", created).putExtra("open", 1));

        // A device with camera and storage access and a gallery app.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A gallery app lets the pick resolve, and the camera and storage access granted above
        // lets the screen launch its picker.
        ChatImageTest.addGalleryApp(info);
        // A real 40 by 40 blue PNG on disk, so the upload has bytes to send.
        File picture = ChatImageTest.picture(info, "logo.png", 40, 40, Color.BLUE);

        shadowOf(info).clickMenuItem(1004);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The logo dialog's first choice starts the picker for a result, and pick.intent lets the
        // reply reach that request.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // The reply carries an Image with the file's path, name, modification time and type under
        // the "image" key.
        Intent picked = new Intent().putExtra("image", new Image(picture.getPath(), picture.getName(), picture.lastModified(), "image/png"));
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, picked);

        assertTrue(TestSupport.idleUntil(() -> info.getString(R.string.change_photo_successfully).equals(ShadowToast.getTextOfLatestToast()), 10000));
        String logo = ChatRoomInfoActivityTest.serverRoom(roomId).getString("room_logo");
        HttpURLConnection image = (HttpURLConnection) new URL(logo).openConnection();
        // Fetching the stored URL shows the upload landed: a 200 with an image content type.
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentType().startsWith("image/"));
    }
}
