/*
 * Keeps one OkForumHttpUtils per forum id in a SparseArray owned by a lazily created singleton.
 * getOrCreate is synchronized, so a given id is looked up and filled only once even when several
 * threads ask at the same time.
 */
package com.syledor.tools.net.net.okhttp;

import android.content.Context;
import android.util.SparseArray;

import com.syledor.tapatalkpro.bean.TapatalkForum;

public class ForumHttpUtilsCache {


    private static class SingletonHolder {
        private static final ForumHttpUtilsCache instance = new ForumHttpUtilsCache();
    }

    public static ForumHttpUtilsCache getInstance() {
        return SingletonHolder.instance;
    }

    private SparseArray<OkForumHttpUtils> instances = new SparseArray<>();

    public synchronized OkForumHttpUtils getOrCreate(Context context, TapatalkForum tapatalkForum) {
        if (instances.get(tapatalkForum.getId()) == null) {
            // OkForumHttpUtils.getInstance returns one process-wide instance built for the first
            // forum it received, so every id ends up mapped to that same object.
            OkForumHttpUtils httpUtils = OkForumHttpUtils.getInstance(context, tapatalkForum);
            instances.append(tapatalkForum.getId(), httpUtils);
        }
        return instances.get(tapatalkForum.getId());
    }
}
