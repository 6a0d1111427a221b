/*
 * Manages a rebranding config kept in the cache. checkRebranding takes the first stored forum and,
 * if a purchased config is cached, gives it to the listener at once. It then always requests a
 * fresh config through ByoInfoLoader, passing the listener on only when nothing was delivered yet.
 * cacheConfig, getCachedConfig and clearCache share the key from
 * CacheManager.getRebrandingConfigPath. applyConfig copies ext, CMS url and folder onto a forum,
 * and SaveForumTask writes a forum, its account and its ads to the database.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.byo.ByoInfoLoader;
import com.syledor.tapatalkpro.cache.BaseCacheObject;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.RebrandingConfigCache;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;

public class RebrandingManager {
    Context context;
    ForumManager forumManager;

    public interface RebrandingListener {
        void onConfigApplied(TapatalkForum forum, RebrandingConfig config);
    }

    public RebrandingManager() {
        forumManager = new ForumManager();
        context = TapatalkApp.getAppContext();
    }

    public void requestConfig(final RebrandingListener listener) {
        // The id passed to loadByoInfo is fixed. ForumConfigCallback receives this manager and the
        // listener, which is null when checkRebranding already delivered a cached config.
        new ByoInfoLoader(context).loadByoInfo("80284", new ForumConfigCallback(this, listener));
    }

    /**
     * Returns null when no cache is available for the key, when reading throws, or when the cached
     * object is not a RebrandingConfigCache.
     */
    public RebrandingConfig getCachedConfig() {
        String key = CacheManager.getRebrandingConfigPath(context);
        if (!CacheManager.isCacheAvailable(key)) {
            return null;
        }
        try {
            Object object = CacheManager.readCache(key);
            if (object != null && object instanceof RebrandingConfigCache) {
                return ((RebrandingConfigCache) object).rebrandingConfig;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A config counts only when isPurchase is true and its tab list is non-empty. A null forum
     * returns null before the cache is read.
     */
    public RebrandingConfig getPurchasedConfig(TapatalkForum forum) {
        if (forum == null) {
            return null;
        }
        RebrandingConfig config = getCachedConfig();
        if (config == null) {
            return null;
        }
        if (config.isPurchase() && !StringUtils.isEmpty(config.getTabList())) {
            return config;
        }
        return null;
    }

    public void checkRebranding(RebrandingListener listener) {
        TapatalkForum forum = new ForumManager().getFirstForum(context);
        RebrandingConfig config = getPurchasedConfig(forum);
        RebrandingListener rebrandingCallback = listener;
        if (config != null) {
            listener.onConfigApplied(forum, config);
            // Passing null on to requestConfig leaves the fresh request no listener, so the caller
            // is not called a second time.
            rebrandingCallback = null;
        }
        requestConfig(rebrandingCallback);
    }

    public void cacheConfig(RebrandingConfig config) {
        String key = CacheManager.getRebrandingConfigPath(context);
        BaseCacheObject cacheObject = new RebrandingConfigCache(config);
        // The write time is set before writing, so the stored entry records when this config was
        // cached.
        cacheObject.writeTime = System.currentTimeMillis();
        CacheManager.writeCache(key, cacheObject);
    }

    public void applyConfig(TapatalkForum forum, RebrandingConfig config) {
        // Both arguments must be non-null; otherwise the forum is left unchanged.
        if (forum == null || config == null) {
            return;
        }
        forum.setExt(config.getExt());
        forum.setCms_url(config.getCmsUrl());
        forum.setFolder(config.getFolder());
    }

    public void clearCache() {
        CacheManager.deleteCache(CacheManager.getRebrandingConfigPath(context));
    }

    /**
     * Weak references let the task do nothing when the context or forum has already been collected
     * before it runs.
     */
    static class SaveForumTask implements Runnable {
        WeakReference<Context> contextRef;
        WeakReference<TapatalkForum> forumRef;

        public SaveForumTask(Context context, TapatalkForum forum) {
            this.contextRef = new WeakReference<>(context);
            this.forumRef = new WeakReference<>(forum);
        }

        @Override
        public void run() {
            TapatalkForum forum = null;
            Context context = this.contextRef == null ? null : this.contextRef.get();
            if (this.forumRef != null) {
                forum = this.forumRef.get();
            }
            if (context == null || forum == null) {
                return;
            }
            DaoManager.getTkForumDao().insertOrReplace(forum.getTkForum());
            DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
            // Stored ads are replaced only when the new list is non-empty. An empty list leaves
            // the old ads in the database.
            if (forum.getForumAdList().size() > 0) {
                ForumRepository.deleteAds(forum.getId());
                DaoManager.getForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
            }

            // The in-memory forum cache is updated only after the database writes.
            ForumUtils.updateForumCache(forum);
        }
    }
}
