/*
 * Loads the saved forums as list items, sorted by the order key read from preferences, and exposes
 * that key to other loaders. The key is cached in a private static field after the first non-empty
 * read, and nothing in this class resets it. clearAccountOrder wipes a separate preferences file
 * and leaves that cached key alone.
 */
package com.syledor.tapatalkpro.forumdb;

import android.content.Context;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class AccountOrder {

    private static String cachedOrderBy;
    
    public static ArrayList<ForumListItem> loadAccounts(Context context) {
        ForumRepository.ForumQueryBuilder builder = new ForumRepository.ForumQueryBuilder();
        // The key defaults to "list_order" when the preference is absent.
        builder.setSortOrder(getForumOrderBy(context));
        List<TapatalkForum> accounts = builder.build();
        
        ArrayList<TapatalkForum> arrayList = new ArrayList<>();
        arrayList.addAll(accounts);
        DebugLog.log("track_order", "getAllAccount : " + arrayList.size());
        ArrayList<ForumListItem> item = new ArrayList<>();
        // The forum beans go into a list typed as ForumListItem, which compiles because each forum
        // bean is a ForumListItem.
        item.addAll(arrayList);
        return item;
    }

    @Deprecated
    public static void clearAccountOrder() {
        TapatalkApp.getInstance().getSharedPreferences("com.syledor.tapatalkpro.accountorder", Context.MODE_PRIVATE)
            .edit().clear().apply();
    }

    public static String getForumOrderBy(Context context) {
        if (StringUtils.isEmpty(cachedOrderBy)) {
            cachedOrderBy = PreferenceUtil.getPreferences(context).getString("forum_order_by", "list_order");
        }

        return cachedOrderBy;
    }
}
