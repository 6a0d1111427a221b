package com.syledor.tapatalkpro.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File cache: each key is the path of a file under the app's cache directory holding one
 * serialized object. Forum data lives under a directory per forum, by id or by address and
 * account. Objects extending BaseCacheObject carry their own expiry.
 */
public class CacheManager {

    private static final String FORUM_DIR = "/forum";
    private static final String CAMERA_FILE = "camera_capture.jpg";

    // Paths

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** The directory holding every forum's cache. */
    public static String getCacheRoot(Context context) {
        return getCachePath(context) + FORUM_DIR;
    }

    /** The cache directory of the forum with this id. */
    public static String getCacheFor(Context context, Object forumId) {
        return getCacheRoot(context) + "/" + forumId;
    }

    public static String getForumCachePath(Context context, Object forumId) {
        return getCacheFor(context, forumId);
    }

    /** The cache directory of one account on the forum at this address. */
    public static String getForumCachePath(Context context, String url, String username) {
        return getCacheRoot(context) + "/" + toFileName(url) + "/" + toFileName(username);
    }

    public static String buildCacheKey(Context context, String url, String username) {
        return getForumCachePath(context, url, username);
    }

    /** The subforums of the account that were unlocked with their password. */
    public static String getCacheKey(Context context, String url, String username) {
        return getForumCachePath(context, url, username) + "/protected_forums.cache";
    }

    /** The session cookies of the account. */
    public static String getCookiesCacheKey(Context context, String url, String username) {
        return getForumCachePath(context, url, username) + "/cookies.cache";
    }

    public static String getCookieCacheKey(Context context, String url, String username) {
        return getCookiesCacheKey(context, url, username);
    }

    public static String buildCookieKey(Context context, String url, String username) {
        return getCookiesCacheKey(context, url, username);
    }

    public static String getForumCookieKey(Context context, String url, String username) {
        return getCookiesCacheKey(context, url, username);
    }

    /** The forums found by the onboarding search. */
    public static String getSearchForumsKey(Context context) {
        return getCachePath(context) + "/ob_search_forums.cache";
    }

    public static String getCacheKey(Context context) {
        return getSearchForumsKey(context);
    }

    /** The forums picked during onboarding. */
    public static String getOnboardingForumsKey(Context context) {
        return getCachePath(context) + "/ob_forums.cache";
    }

    /** The forums list kept for opening forums. */
    public static String getForumCachePath(Context context) {
        return getCachePath(context) + "/forums.cache";
    }

    public static String getAccountIdsKey(Context context) {
        return getCachePath(context) + "/account_ids.cache";
    }

    public static String getForumIdsPath(Context context) {
        return getCachePath(context) + "/forum_ids.cache";
    }

    public static String getRebrandingConfigPath(Context context) {
        return getCachePath(context) + "/rebranding_config.cache";
    }

    public static String getSearchForumsCachePath(Context context) {
        return getCachePath(context) + "/search_forums.cache";
    }

    public static String getSearchBlogsCachePath(Context context) {
        return getCachePath(context) + "/search_blogs.cache";
    }

    /** The groups created on this device. */
    public static String getCacheFile(Context context) {
        return getCachePath(context) + "/local_created_forums.cache";
    }

    /**
     * The file a camera app writes a taken photo to. It is on external storage where there is
     * one, so the camera app can write it. Every capture flow uses the same file, so the screen
     * that reads the photo finds the one its intent asked for.
     */
    public static String getCameraImagePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, CAMERA_FILE).getAbsolutePath();
    }

    public static String getCameraFilePath(Context context) {
        return getCameraImagePath(context);
    }

    public static String getCameraPhotoPath(Context context) {
        return getCameraImagePath(context);
    }

    public static String getCameraTempPath(Context context) {
        return getCameraImagePath(context);
    }

    public static String getCameraCachePath(Context context) {
        return getCameraImagePath(context);
    }

    public static String getImageCachePath(Context context) {
        return getCameraImagePath(context);
    }

    public static String getCacheFilePath(Context context) {
        return getCameraImagePath(context);
    }

    // Writing

    /** Serializes the object (null too) into the file at path; returns false when that fails. */
    public static boolean writeObject(String path, Object object) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    public static boolean write(String path, Object object) {
        return writeObject(path, object);
    }

    public static boolean save(String key, Object object) {
        return writeObject(key, object);
    }

    public static boolean saveCache(String key, Object object) {
        return writeObject(key, object);
    }

    public static boolean putCache(String key, Object object) {
        return writeObject(key, object);
    }

    public static boolean writeCache(String key, Object object) {
        return writeObject(key, object);
    }

    public static boolean saveCookies(String key, ForumCookiesCache cookiesCache) {
        return writeObject(key, cookiesCache);
    }

    // Reading

    /** The object stored at path, or null when there is none or it can't be read. */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream fileIn = new FileInputStream(file);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fileIn);
            } catch (Exception e) {
                fileIn.close();
                throw e;
            }
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object read(String path) {
        return readObject(path);
    }

    public static Object readCache(String key) {
        return readObject(key);
    }

    public static Object load(String key) {
        return readObject(key);
    }

    /** The cache object stored under key, whether or not it expired. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseCacheObject> T loadCache(String key) {
        Object object = readObject(key);
        return object instanceof BaseCacheObject ? (T) object : null;
    }

    /** The cache object stored under key; unless ignoreExpiry, null once it expired. */
    public static BaseCacheObject loadCache(String key, boolean ignoreExpiry) {
        BaseCacheObject object = loadCache(key);
        if (object != null && !ignoreExpiry && object.isExpired()) {
            return null;
        }
        return object;
    }

    public static ProtectedForumCache readProtectedForumCache(String key) {
        Object object = readObject(key);
        return object instanceof ProtectedForumCache ? (ProtectedForumCache) object : null;
    }

    /** The cookies stored under key, or null when there are none or they expired. */
    public static ForumCookiesCache getCookiesCache(String key) {
        Object object = readObject(key);
        if (object instanceof ForumCookiesCache && !((ForumCookiesCache) object).isExpired()) {
            return (ForumCookiesCache) object;
        }
        return null;
    }

    public static ForumCookiesCache loadCookies(String key) {
        return getCookiesCache(key);
    }

    // Checks

    public static boolean exists(String key) {
        return new File(key).isFile();
    }

    public static boolean isCacheExist(String key) {
        return exists(key);
    }

    /** Whether a file is stored under key and, when it holds a cache object, that it has not expired. */
    public static boolean isValid(String key) {
        if (!exists(key)) {
            return false;
        }
        Object object = readObject(key);
        return !(object instanceof BaseCacheObject) || !((BaseCacheObject) object).isExpired();
    }

    public static boolean hasCache(String key) {
        return isValid(key);
    }

    public static boolean isCacheAvailable(String key) {
        return isValid(key);
    }

    // Removing

    /** Deletes the file or the whole directory at path. */
    public static void deleteCache(String path) {
        delete(new File(path));
    }

    public static void deleteFile(String path) {
        deleteCache(path);
    }

    public static void clearCache(String path) {
        deleteCache(path);
    }

    public static void remove(String key) {
        deleteCache(key);
    }

    public static void removeCache(String key) {
        deleteCache(key);
    }

    /** Deletes the cache of every account on the forum at this address. */
    public static void clearUserCache(Context context, String url) {
        deleteCache(getCacheRoot(context) + "/" + toFileName(url));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Makes a forum address or user name usable as one file name. */
    private static String toFileName(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
