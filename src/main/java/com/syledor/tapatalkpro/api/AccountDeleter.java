/*
 * Removes a forum account with two requests sent through ForumOpener.fetchRemote. The first URL
 * carries the forum id, a positive user id, the encoded user name when one exists, and logout=1 or
 * logout=0. The second URL removes the cloud entry by user id, or by user name when that id is 0.
 * Both URLs pass through BaseUrls.buildUrlWithDefaults, and nothing is sent when the context is
 * null.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;

import text.build.concat.helper.StringHelper;

public class AccountDeleter
{
    private Context context;
    
    public AccountDeleter(final Context context) {
        this.context = context;
    }
    
    public void deleteAccount(final TapatalkForum tapatalkForum, final boolean logout, final DeleteCallback deleteCallback) {
        final int id = tapatalkForum.getId();
        int userId;
        if (StringUtils.isEmpty(tapatalkForum.getUserId())) {
            userId = 0;
        }
        else {
            // A non-numeric user id makes Integer.valueOf throw NumberFormatException before any
            // request is sent; an empty one becomes 0.
            userId = Integer.valueOf(tapatalkForum.getUserId());
        }
        final String userNameOrDisplayName = tapatalkForum.getUserNameOrDisplayName();
        if (this.context != null) {
            String deleteUrl = StringHelper.withInt("http://apis.forumhub.example/api/user/account/delete?fid=", id);
            if (userId > 0) {
                deleteUrl = StringHelper.joinInt(deleteUrl, "&uid=", userId);
            }
            String accountUrl;
            if (!StringUtils.isEmpty(userNameOrDisplayName)) {
                accountUrl = StringHelper.join(deleteUrl, "&username=", Uri.encode(userNameOrDisplayName));
            }
            else {
                accountUrl = deleteUrl;
            }
            final String url = BaseUrls.buildUrlWithDefaults(this.context, StringHelper.builder(accountUrl).append(logout ? "&logout=1" : "&logout=0").toString());
            final Context context = this.context;
            final NoopEngineListener noopEngineListener = new NoopEngineListener(this);
            ForumOpener.fetchRemote(context, url, noopEngineListener);
            // uid is "0" both for an empty user id and for an explicit 0, so the cloud URL then
            // uses the user name. A negative id is left out of the first URL but is still sent
            // here as uid.
            final String fid = String.valueOf(id);
            final String uid = String.valueOf(userId);
            String cloudDeleteUrl;
            final String cloudUrl = StringHelper.concat("https://directory.forumhub.example/delete_from_cloud.php?fid=", fid);
            // Without a user id the cloud entry is removed by user name
            if (!StringUtils.isEmpty(uid) && !uid.equals("0")) {
                cloudDeleteUrl = StringHelper.join(cloudUrl, "&uid=", uid);
            }
            else {
                cloudDeleteUrl = StringHelper.join(cloudUrl, "&username=", Uri.encode(userNameOrDisplayName));
            }
            ForumOpener.fetchRemote(context, BaseUrls.buildUrlWithDefaults(context, cloudDeleteUrl), (ForumOpener.ForumCallback)null);
        }
    }
    
    public interface DeleteCallback
    {
    }
}
