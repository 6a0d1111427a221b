/*
 * Fills in a forum's local account from the server's list of the current user's accounts.
 * syncAccount records the forum and callback in fields and then requests the user info. convert
 * parses the reply into a Boolean that onSuccess reports to SyncCallback, and each matching
 * account is written into the forum, account and ad tables through updateForumAccount. Because the
 * forum and callback are instance fields, overlapping syncs on one instance report against the
 * latest forum.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumAccountBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumAccountSync {
    private SyncCallback listener;
    private Context context;
    private TapatalkForum forum;

    public ForumAccountSync (Context context) {
        this.context = context;
    }

    /**
     * Leaves untouched a forum that already has a positive user id. Otherwise it copies the
     * account fields, saves the forum and account rows, replaces stored ads only when the forum
     * has some, and then refreshes the forum.
     */
    private void updateForumAccount(ForumAccountBean bean) {
        // keep an existing forum account
        if (forum.getUserIdInt() > 0) {
            return;
        }

        // update db
        forum.setUserId(bean.uid);
        forum.setUserName(bean.username);
        forum.setDisplayName(bean.displayName);
        forum.setPostCount(bean.postCount);
        forum.setmUseEmail(bean.use_au_email);
        forum.setSsoStatus(bean.status);

        TapatalkForum mf = forum;

        DaoManager.getTapatalkForumDao().insertOrReplace(mf.getTkForum());
        DaoManager.getForumAccountDao().insertOrReplace(mf.getForumAccount());
        if (mf.getForumAdList().size() > 0) {
            ForumRepository.deleteAds(mf.getId());
            DaoManager.getForumAdDao().insertOrReplaceInTx(mf.getForumAdList());
        }
        ForumUtils.refreshForum(mf);
    }

    public void syncAccount(TapatalkForum forum, SyncCallback listener) {
        this.listener = listener;
        this.forum = forum;

        UserSession session = UserSession.getCurrent();
        // nothing to sync without a user id
        if (session != null && session.getUid() == 0) {
            if (listener != null) {
                listener.onSynced(false, forum);
            }
            return;
        }

        // block when currently not logged in
        if (session == null || !session.isLoggedIn()) {
            if (listener != null) {
                listener.onSynced(false, forum);
            }
            return;
        }

        final int uid = session.getUid();
        String url = ServiceUrls.userInfoUrl(context, uid, true, false, false, false, false);
        NetworkClient networkClient = new NetworkClient(context);
        networkClient.setDebugMode(false);
        networkClient.get(url, new NetworkClient.ResponseCallback() {
            @Override
            public Object convert (Object response) {
                ApiResponse api = ApiResponse.parse(response);
                if (api == null) {
                    return false;
                }

                if (!ApiResponse.isOk(api)) {
                    return false;
                }

                JSONArray array = new JsonConfigReader(api.getDataObject())
                        .getJSONArray("accounts", JsonConfigReader.defaultArray);

                // A missing or empty accounts array still counts as success. Only a reply that
                // does not parse or is not OK counts as failure.
                if (array == null || array.length() <= 0) return true;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o == null) continue;
                    ForumAccountBean bean = ForumAccountBean.getDataByJson(o);
                    // Only accounts whose fid equals this forum's id are applied. Other accounts
                    // and unparseable entries are skipped.
                    if (bean == null || bean.fid != ForumAccountSync.this.forum.getId()) continue;

                    updateForumAccount(bean);
                }

                return true;
            }

            @Override
            public void onSuccess (Object response) {
                if (ForumAccountSync.this.listener != null) {
                    // Success is true only when convert returned Boolean true.
                    ForumAccountSync.this.listener.onSynced(response.equals(true), ForumAccountSync.this.forum);
                }
            }
        });
    }

    public interface SyncCallback {
        void onSynced (boolean syncSuccess, TapatalkForum forum);
    }

}
