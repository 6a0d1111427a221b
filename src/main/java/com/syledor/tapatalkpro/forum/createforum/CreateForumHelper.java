/*
 * Keeps a local list of forums the user has created, stored as one LocalCreateForumCache object in
 * the file that CacheManager.getCacheFile names. Save and remove each load the whole list, change
 * it and write it all back, so entries are effectively keyed by URL. getCreatedForums turns the
 * stored entries into TapatalkForum beans flagged as locally created.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.BaseCacheObject;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.LocalCreateForumCache;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CreateForumHelper {

    /**
     * Custom readObject and writeObject fix the stream layout as name, url and a boxed timestamp,
     * in that order; both methods and serialVersionUID must stay in step or existing cached lists
     * stop loading.
     */
    public static final class CreateForum implements Serializable {
        private static final long serialVersionUID = 7371608796829946293L;

        public String name = "";
        public String url = "";
        public long createTimestamp;

        public CreateForum(String name, String url) {
            // Null name or URL is stored as "", so the url.equals comparisons in saveCreatedForum
            // do not meet a null for entries built here.
            this.name = name != null ? name : "";
            this.url = url != null ? url : "";
            this.createTimestamp = System.currentTimeMillis();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            name = (String) in.readObject();
            url = (String) in.readObject();
            // The long was written through autoboxing as a Long object, so it is read back with a
            // Long cast.
            createTimestamp = (Long) in.readObject();
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(name);
            out.writeObject(url);
            out.writeObject(createTimestamp);
        }
    }

    public static ArrayList<TapatalkForum> getCreatedForums(Context context) {
        ArrayList<CreateForum> list = loadCreateForums(context);
        if (StringUtils.isEmpty(list))
            return new ArrayList<TapatalkForum>();

        ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>(list.size());
        for (CreateForum item : list) {
            TapatalkForum forum = new TapatalkForum();
            // The id is the URL's hashCode, so the same URL always maps to the same id, though two
            // different URLs can share one.
            forum.setId(item.url.hashCode());
            forum.setName(item.name);
            forum.setUrl(item.url);
            // The creation time serves as both the last-visit time and the list order.
            forum.setLastVisitTimestamp(item.createTimestamp);
            forum.setListOrder(item.createTimestamp);
            forum.setLocalCreatedForum(true);
            forums.add(forum);
        }
        return forums;
    }

    public static void removeCreatedForum(Context context, String url) {
        if (StringUtils.isEmpty(url))
            return;

        ArrayList<CreateForum> list = loadCreateForums(context);
        if (StringUtils.isEmpty(list))
            return;

        // Only the first entry with a matching URL is removed; breaking right after removal also
        // avoids walking past the shortened list. With no match, the unchanged list is still
        // written back.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (url.equals(list.get(i).url)) {
                list.remove(i);
                break;
            }
        }

        LocalCreateForumCache forumCache = new LocalCreateForumCache();
        forumCache.forumList = list;
        CacheManager.saveCache(CacheManager.getCacheFile(context), forumCache);
    }

    /**
     * An entry whose URL is already stored is updated in place (name and timestamp, keeping its
     * position); otherwise the new entry is appended, so the same URL is not stored twice.
     */
    public static void saveCreatedForum(Context context, CreateForum forum) {
        ArrayList<CreateForum> list = loadCreateForums(context);

        boolean process = false;
        for (CreateForum item : list) {
            if (forum.url.equals(item.url)) {
                item.name = forum.name;
                item.createTimestamp = forum.createTimestamp;

                process = true;
                break;
            }
        }

        if (!process) {
            list.add(forum);
        }

        LocalCreateForumCache forumCache = new LocalCreateForumCache();
        forumCache.forumList = list;
        CacheManager.saveCache(CacheManager.getCacheFile(context), forumCache);
    }

    private static ArrayList<CreateForum> loadCreateForums(Context context) {
        // A missing cache or one of another type yields a fresh empty list, and the next save then
        // writes a cache holding only the new entry.
        BaseCacheObject cacheObject = CacheManager.loadCache(CacheManager.getCacheFile(context), true);
        if (cacheObject instanceof LocalCreateForumCache) {
            LocalCreateForumCache forumCache = (LocalCreateForumCache) cacheObject;
            return forumCache.forumList;
        }
        return new ArrayList<CreateForum>();
    }
}
