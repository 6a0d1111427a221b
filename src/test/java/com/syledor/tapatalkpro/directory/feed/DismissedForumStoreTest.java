/*
 * Checks DismissedForumStore against entries written straight into the main_feed_dimiss_fids
 * string set. Each entry is a forum id, a dash, and the dismissal time in milliseconds. The test
 * seeds an expired entry, a recent one and one whose time cannot be read, then dismisses one forum
 * already stored and one new forum. It then checks which ids survive and how many entries remain
 * stored.
 */
package com.syledor.tapatalkpro.directory.feed;

import android.content.Context;

import com.syledor.tapatalkpro.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The forums dismissed from the home feed: kept 30 days, one entry a forum. */
@RunWith(RobolectricTestRunner.class)
public class DismissedForumStoreTest {

    @Test
    public void dismissalsExpireAfterThirtyDaysAndRepeatsKeepOneEntry() {
        Context app = RuntimeEnvironment.getApplication();
        // One day in milliseconds. The L suffix keeps these products in long arithmetic, so 31 *
        // day does not overflow an int.
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        PreferenceUtil.getPreferences(app).edit().putStringSet("main_feed_dimiss_fids", new HashSet<>(Arrays.asList(
                "11-" + (now - 31 * day), "12-" + (now - 29 * day), "13-x"))).commit();

        DismissedForumStore store = new DismissedForumStore(app);
        store.dismissForum("12");
        store.dismissForum("14");
        List<String> ids = store.getDismissedForumIds();
        Collections.sort(ids);
        // 11 is past 30 days, 13 has no readable time; 12 dismissed again stays once
        assertEquals(Arrays.asList("12", "14"), ids);
        // The stored set shrinks to two entries as well, so expired and unreadable entries are
        // removed from preferences, not only skipped when reading.
        assertEquals(2, PreferenceUtil.getPreferences(app).getStringSet("main_feed_dimiss_fids", null).size());
    }
}
