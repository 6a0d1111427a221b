/*
 * Signs demo in to chat, loads the room list through RoomListLoader from the list-room URL, and
 * checks that room 1 is in the returned map. It also checks that ChatManager's stored threads
 * include room 1, named Lobby, with the type group. loadRooms turns the asynchronous callback into
 * a return value by filling a one-slot array and polling until the slot is set.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.chat.api.RoomListLoader;
import com.syledor.tools.request.ServiceUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room list: the chat server's rooms for the user are loaded and kept as local threads. */
@RunWith(RobolectricTestRunner.class)
public class RoomListLoaderTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    @Test
    public void roomListIsLoadedAndStored() throws Exception {
        ChatSignInTest.signInToChat("demo");
        // The cast expects the loaded list to be a HashMap; the "none" marker is a String and
        // would fail the cast.
        assertTrue(((HashMap<?, ?>) loadRooms(RuntimeEnvironment.getApplication())).containsKey("1"));
        BThread lobby = null;
        // Keeps the last thread whose id is 1; if none matches, lobby stays null and the name
        // check throws instead of failing an assertion.
        for (BThread thread : ChatManager.getInstance().loadThreads()) {
            if ("1".equals(thread.getEntityID())) lobby = thread;
        }
        assertEquals("Lobby", lobby.getName());
        assertEquals("group", lobby.getType());
    }

    /** Loads the chat room list as the app does (RoomListLoader); returns the rooms map, or "none". */
    public static Object loadRooms(Context context) throws Exception {
        final Object[] rooms = new Object[1];
        new RoomListLoader(context).loadRooms(ServiceUrls.listRoomUrl(context, null), new RoomListLoader.RoomMapCallback() {
            @Override
            public void onRoomsLoaded(HashMap<String, CachedMessage> singleRooms) {
                // A null map is stored as the string "none", so the wait below, which checks only
                // for non-null, still ends when the callback reports nothing.
                rooms[0] = singleRooms == null ? "none" : singleRooms;
            }
        });
        // If the callback does not fire within ten seconds of idling, the assertion fails instead
        // of the method returning null.
        assertTrue(TestSupport.idleUntil(() -> rooms[0] != null, 10000));
        return rooms[0];
    }
}
