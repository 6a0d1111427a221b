/*
 * Passes the forums chosen during onboarding on to the rest of the app. One method reports them,
 * together with every stored forum, to a subscribe endpoint. The other writes each onboarding
 * forum to the local database tables and the forum cache.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.content.Context;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;

import java.util.ArrayList;

public class OnboardingForumUtils {

    public static void subscribeOnboardingForums(final Context context) {
        ForumManager manager = new ForumManager();
        ArrayList<TapatalkForum> forums = manager.getAllForums(context);
        ArrayList<TapatalkForum> onboardingForums = OnboardingForumCache.getInstance().loadForums(context);
        // Onboarding forums are placed ahead of those from ForumManager; nothing is sent when both
        // lists are empty.
        forums.addAll(0, onboardingForums);
        if (forums.size() == 0)
            return;

        String encodedForumIds = StringUtils.encodeForums(forums);

        String url = BaseUrls.buildUrlWithDefaults(context, "https://sso.forum-app.example/api/onboarding/subscribe");
        // The data parameter is appended only when the encoded id string is non-empty. No callback
        // is passed, so the response is not handled here.
        if (!StringUtils.isEmptyText((CharSequence) encodedForumIds))
            url = url + "&data=" + encodedForumIds;

        ForumOpener.fetchRemote(context, url, (ForumOpener.ForumCallback) null);
    }

    public static void saveOnboardingForums(final Context context) {
        ArrayList<TapatalkForum> onboardingForums = OnboardingForumCache.getInstance().loadForums(context);
        if (onboardingForums.size() == 0)
            return;

        for (TapatalkForum forum : onboardingForums) {
            DaoManager.getTkForumDao().insertOrReplace(forum.getTkForum());
            DaoManager.getForumAccountDao().insertOrReplace(forum.getForumAccount());
            // Stored ads for a forum are deleted only when new ones arrive, so an empty ad list
            // leaves the old ads in place.
            if (forum.getForumAdList().size() > 0) {
                ForumRepository.deleteAds(forum.getId());
                DaoManager.getForumAdDao().insertOrReplaceInTx(forum.getForumAdList());
            }

            ForumUtils.cacheForum(forum);
        }
    }
}
