package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.Arrays;

/**
 * Adds the forums followed on this device (ids joined by commas) to the user's account. Once the
 * server takes them they are recorded as sent.
 */
public class ForumSyncAction {
    private final Context context;
    private String forumData = "";

    public interface Callback {
        void onSynced(boolean success);
    }

    public ForumSyncAction(Context context) {
        this.context = context;
    }

    public void setForumData(String forumIds) {
        this.forumData = forumIds == null ? "" : forumIds;
    }

    /** With nothing to send the callback hears success at once. */
    public void execute(final Callback callback) {
        if (StringUtils.isEmpty(forumData)) {
            if (callback != null) callback.onSynced(true);
            return;
        }
        final String ids = forumData;
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.service.example/api/user/account/add")
                + "&fid=" + ids;
        new NetworkClient(context).get(url, new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiResponse response = ApiResponse.parse(result);
                boolean success = response != null && response.isStatusOk();
                if (success) {
                    DaoManager.getForumSyncDao().addAll(Arrays.asList(ids.split(",")));
                }
                if (callback != null) callback.onSynced(success);
            }
        });
    }
}
