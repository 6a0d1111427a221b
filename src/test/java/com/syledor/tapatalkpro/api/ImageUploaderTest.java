/*
 * Checks that the single uploader from ImageUploader.getInstance keeps concurrent requests apart.
 * Two multipart posts to the directory server's verify_name endpoint start back to back, each with
 * its own latch and reference. The handle "ab" is expected to be refused and a fresh numbered
 * handle accepted, so replies delivered to the wrong callback would fail the result checks.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Multipart posts through the shared uploader, against the directory stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    /** Starts a post of the handle to verify_name; the reply lands in the returned reference. */
    private static AtomicReference<Object> post(String handle, CountDownLatch done) throws Exception {
        // The reference is returned at once and stays empty until the callback sets it and then
        // counts the latch down, so a caller must await the latch before reading it.
        AtomicReference<Object> reply = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>();
        params.put("handle", handle);
        ImageUploader.getInstance().uploadImage(RuntimeEnvironment.getApplication(),
                TestSupport.servers().directoryUrl + "/api/ttg/forum/verify_name", params, null,
                (success, data) -> {
                    reply.set(data);
                    done.countDown();
                });
        return reply;
    }

    @Test
    public void twoUploadsStartedTogetherEachGetTheirOwnReply() throws Exception {
        TestSupport.servers();
        CountDownLatch firstDone = new CountDownLatch(1);
        CountDownLatch secondDone = new CountDownLatch(1);
        AtomicReference<Object> first = post("ab", firstDone);
        // The time-based suffix gives a handle that differs between runs, so it is expected to be
        // free on the server.
        AtomicReference<Object> second = post("freehandle" + System.nanoTime() % 100000, secondDone);

        // Each latch gets up to 15 seconds; both must open before either reference is read.
        assertTrue(firstDone.await(15, TimeUnit.SECONDS));
        assertTrue(secondDone.await(15, TimeUnit.SECONDS));
        // Each reply is a JSON string whose data.result tells whether the handle was accepted:
        // false for "ab", true for the fresh one.
        assertFalse(new JSONObject((String) first.get()).getJSONObject("data").getBoolean("result"));
        assertTrue(new JSONObject((String) second.get()).getJSONObject("data").getBoolean("result"));
    }
}
