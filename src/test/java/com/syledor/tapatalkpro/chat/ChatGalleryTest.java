package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tools.gallery.TKGalleryActivity;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A room's photo gallery: once more than four images were sent in a room, the room opens (as the inbox opens
 * it) with a Gallery tab whose grid shows the room's images; a tap opens the full-screen gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGalleryTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void galleryTabShowsTheRoomsImages() throws Exception {
        BThread[] thread = new BThread[1];
        Activity room = ChatMessageDialogTest.openRoomWithAdmin(thread);
        assertEquals(View.GONE, room.findViewById(R.id.tablayout).getVisibility());

        // Five images sent as ChatImageTest sends one: picked from a gallery app, uploaded, sent.
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(room.getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(room.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1"));
        for (int i = 0; i < 5; i++) {
            File picture = new File(room.getCacheDir(), "picked" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(50 * i, 0, 0));
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            room.findViewById(R.id.sendimage_icon).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult pick = shadowOf(room).getNextStartedActivityForResult();
            shadowOf(room).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("image",
                    new Image(picture.getPath(), picture.getName(), picture.lastModified(), "image/png")));
            final int sent = i + 1;
            assertTrue(TestSupport.idleUntil(() -> stored.size() == sent && stored.get(sent - 1).contains("/files/"), 10000));
        }

        // The inbox's room list brings the room's image count; the inbox opens the room with the stored thread.
        final Object[] rooms = new Object[1];
        new RoomListLoader(room).loadRooms(ServiceUrls.listRoomUrl(room, null), new RoomListLoader.RoomMapCallback() {
            @Override
            public void onRoomsLoaded(HashMap<String, CachedMessage> singleRooms) {
                rooms[0] = singleRooms == null ? "none" : singleRooms;
            }
        });
        assertTrue(TestSupport.idleUntil(() -> rooms[0] != null, 10000));
        Activity again = AppStart.show(new Intent(room, ChatRoomChatActivity.class)
                .putExtra("bthread", (BThread) DaoCore.a(BThread.class, thread[0].getEntityID())));

        TabLayout tabs = again.findViewById(R.id.tablayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        RecyclerView grid = null;
        for (Fragment f : ((ChatRoomChatActivity) again).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatGalleryFragment) grid = (RecyclerView) f.getView();
        }
        final RecyclerView images = grid;
        assertTrue(TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return images.getAdapter().getItemCount() == 5 && images.getChildCount() > 0;
        }, 10000));

        images.getChildAt(0).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(TKGalleryActivity.class.getName(), open.getComponent().getClassName());
    }
}
