package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tools.gallery.TKGalleryActivity;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        ChatImageTest.addGalleryApp(room);
        List<String> stored = ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread[0].getEntityID(), "1to1"));
        for (int i = 0; i < 5; i++) {
            ChatImageTest.sendPicture(room, ChatImageTest.picture(room, "picked" + i + ".png", 40, 30, Color.rgb(50 * i, 0, 0)));
            final int sent = i + 1;
            assertTrue(TestSupport.idleUntil(() -> stored.size() == sent && stored.get(sent - 1).contains("/files/"), 10000));
        }

        // The inbox's room list brings the room's image count; the inbox opens the room with the stored thread.
        RoomListLoaderTest.loadRooms(room);
        Activity again = AppStart.show(new Intent(room, ChatRoomChatActivity.class)
                .putExtra("bthread", (BThread) DaoCore.fetchOrCreateEntity(BThread.class, thread[0].getEntityID())));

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
