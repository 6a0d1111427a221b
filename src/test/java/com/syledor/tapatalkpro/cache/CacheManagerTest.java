package com.syledor.tapatalkpro.cache;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CacheManager's file round trips: an account's cookies come back until they expire, each
 * account and forum has its own key, clearing a forum's cache drops all its accounts only, and
 * unreadable or unwritable objects give null / false.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private static final String FORUM = "https://board.example/forum/";
    private static final String OTHER = "https://other.example/";

    private final Context app = RuntimeEnvironment.getApplication();

    private static ForumCookiesCache cookies(String sid, long age, long keepFor) {
        ForumCookiesCache cache = new ForumCookiesCache();
        cache.cookies = new HashMap<>();
        cache.cookies.put("mobiquo_sid", sid);
        cache.writeTime = System.currentTimeMillis() - age;
        cache.saveForTime = keepFor;
        return cache;
    }

    @Test
    public void cookiesRoundTripPerAccountUntilExpired() {
        String demo = CacheManager.getCookiesCacheKey(app, FORUM, "demo");
        String admin = CacheManager.getCookiesCacheKey(app, FORUM, "admin");
        String other = CacheManager.getCookiesCacheKey(app, OTHER, "demo");
        assertNotEquals(demo, admin);
        assertNotEquals(demo, other);
        assertNull(CacheManager.getCookiesCache(demo));

        assertTrue(CacheManager.saveCookies(demo, cookies("d1", 0, 3600000)));
        assertTrue(CacheManager.saveCookies(admin, cookies("a1", 7200000, 3600000)));
        assertTrue(CacheManager.saveCookies(other, cookies("o1", 0, -1)));

        assertEquals("d1", CacheManager.getCookiesCache(demo).cookies.get("mobiquo_sid"));
        assertTrue(CacheManager.isValid(demo));
        // Expired: gone for readers that honour the expiry, still there for those that don't.
        assertNull(CacheManager.getCookiesCache(admin));
        assertFalse(CacheManager.isValid(admin));
        assertTrue(CacheManager.exists(admin));
        assertNull(CacheManager.loadCache(admin, false));
        ForumCookiesCache stale = (ForumCookiesCache) CacheManager.loadCache(admin, true);
        assertEquals("a1", stale.cookies.get("mobiquo_sid"));

        // Clearing the forum drops every account's cache of it, and nothing of the other forum.
        CacheManager.clearUserCache(app, FORUM);
        assertFalse(CacheManager.exists(demo));
        assertFalse(CacheManager.exists(admin));
        assertNotNull(CacheManager.getCookiesCache(other));
    }

    @Test
    public void unreadableAndUnwritableObjects() throws Exception {
        String key = CacheManager.getForumCachePath(app, 77) + "/broken.cache";
        assertTrue(CacheManager.writeObject(key, "text"));
        assertEquals("text", CacheManager.readObject(key));
        // A plain String is no cache object, and a file that is no serialized object reads as null.
        assertNull(CacheManager.loadCache(key));
        try (FileOutputStream out = new FileOutputStream(key)) {
            out.write("not an object".getBytes("UTF-8"));
        }
        assertNull(CacheManager.readObject(key));

        assertFalse(CacheManager.writeObject(key, new Object()));
        assertFalse(CacheManager.exists(key));
    }
}
