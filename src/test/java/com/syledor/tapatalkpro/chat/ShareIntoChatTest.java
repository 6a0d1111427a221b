/*
 * Simulates another app sharing into this app. The helper signs demo in to chat, grants storage
 * and camera permissions, resolves the send intent against the app's own manifest, and shows the
 * resolved activity, which must be the share screen. Picking admin on the people tab starts that
 * person's chat room, and the room's thread id gives the Firebase messages path whose texts are
 * watched. One test shares plain text and the other shares two PNG files, and each waits for the
 * matching messages to be stored.
 */
package com.syledor.tapatalkpro.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;

import com.ralberia.chatsdk.dao.BThread;
import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.favforum.ShareToTapatalkActivity;
import com.syledor.tapatalkpro.forum.pm.ForumPmTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text or images shared from another app go, through the share screen's people tab, into a chat with a followed user. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatTest {

    @After
    public void tearDown() {
        ChatSignInTest.signOut();
    }

    /** Another app's share, resolved through the manifest's intent filter, sent on to admin's chat; the room's message texts. */
    private static List<String> shareToAdmin(Intent send) throws Exception {
        ChatSignInTest.signInToChat("demo");
        // The permissions are granted before the share screen starts, so no runtime permission
        // request stops the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Limiting the intent to this package makes resolveActivity pick the app's own share
        // target and no other handler.
        send.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Flags are 0. If no intent filter in the manifest matched, target would be null and the
        // next line would throw.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        // The class name taken from the resolve result turns the implicit share into an explicit
        // intent that AppStart can launch.
        Activity share = AppStart.show(send.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name));
        assertEquals(ShareToTapatalkActivity.class, share.getClass());

        // the people tab lists whom demo follows; picking admin opens their chat room
        assertTrue(TestSupport.idleUntil(() -> ForumPmTest.find(share.getWindow().getDecorView(), "admin") != null, 15000));
        ForumPmTest.click(ForumPmTest.find(share.getWindow().getDecorView(), "admin"));
        // The one-slot array lets the lambda both poll for the started intent and keep it.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is stored inside the poll and not
        // fetched a second time.
        assertTrue(TestSupport.idleUntil(() -> (next[0] = shadowOf(share).getNextStartedActivity()) != null, 15000));
        BThread thread = (BThread) next[0].getSerializableExtra("bthread");
        AppStart.show(next[0]);
        // The callers wait on this list's contents, so they rely on it growing as messages reach
        // the room's path.
        return ChatRoomChatActivityTest.texts(FirebasePaths.getMessagesRef(thread.getEntityID(), "1to1"));
    }

    @Test
    public void sharedTextIsSentToPickedPerson() throws Exception {
        List<String> stored = shareToAdmin(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this"));
        assertTrue(TestSupport.idleUntil(() -> stored.contains("Look at this"), 15000));
    }

    @Test
    public void sharedImagesAreSentToPickedPerson() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        // Two red 40 by 30 PNG files are made on disk and passed as file URIs in EXTRA_STREAM.
        for (String name : new String[]{"one.png", "two.png"}) {
            images.add(Uri.fromFile(ChatImageTest.picture(RuntimeEnvironment.getApplication(), name, 40, 30, Color.RED)));
        }
        List<String> stored = shareToAdmin(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
        // Each image becomes its own message, and both stored texts must point at an uploaded
        // file, which shows as a /files/ part in the text.
        assertTrue(TestSupport.idleUntil(() -> stored.size() == 2
                && stored.get(0).contains("/files/") && stored.get(1).contains("/files/"), 15000));
    }
}
