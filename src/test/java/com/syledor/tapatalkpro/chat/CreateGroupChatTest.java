package com.syledor.tapatalkpro.chat;

import android.app.Activity;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.bean.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A group chat: the chat server creates a room with the picked people, and the app keeps it as a group thread. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** Another person's account, signed up on the directory server from elsewhere; returns its au_id. */
    static int signUpElsewhere(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.servers().directoryUrl + "/v2/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + name + "&email=" + name + "@127.0.0.1&password=" + name).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data").getInt("au_id");
        }
    }

    @Test
    public void groupRoomIsCreatedWithThePickedPeople() throws Exception {
        int carol = signUpElsewhere("carol" + System.nanoTime() % 100000);
        Activity activity = ChatSignInTest.signInToChat("demo");

        BThread group = createGroup(activity, carol);
        assertEquals("invitegroup", group.getType());
        assertEquals(3L, (long) group.getRoomMemberCount());
        assertEquals(String.valueOf(UserSession.getInstance().getAuId()), group.getCreatorEntityId());
    }

    /** Has the chat server create a group room of admin (id 1) and the other user with the signed-in one. */
    public static BThread createGroup(Activity from, int otherId) throws Exception {
        final BThread[] created = new BThread[1];
        ChatManager.getInstance().getChatCore()
                .createRoom(from, Arrays.asList(new BUser("1", null), new BUser(String.valueOf(otherId), null)))
                .done(thread -> created[0] = (BThread) thread);
        assertTrue(TestSupport.idleUntil(() -> created[0] != null, 10000));
        return created[0];
    }
}
