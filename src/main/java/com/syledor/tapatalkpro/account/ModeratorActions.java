/*
 * Sends moderator requests through a TapatalkEngine and reports the outcome to a
 * ModeratorCallback. banUser builds the parameters and calls "m_ban_user". onResponse reads
 * "is_login_mod": with a moderator login, the "result" flag picks confirmed or rejected, and
 * rejection carries "result_text"; without one, a moderator login dialog is shown with this object
 * as its callback. When that login finishes, onActionDone caches the forum cookies and asks the
 * engine to retry. setDone and isDone keep the moderator login flag for the dialog.
 */
package com.syledor.tapatalkpro.account;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumCookiesCache;
import com.syledor.tapatalkpro.forum.moderator.group.ModeratorActionCallback;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import app.dialog.ForumDialogs;
import app.common.util.text.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class ModeratorActions implements EngineCallback, ModeratorActionCallback {

    public interface ModeratorCallback {
        void onModeratorConfirmed();
        void onModeratorRejected(String message);
    }

    private Activity activity;
    private ForumStatus forumStatus;
    private ModeratorCallback callback;
    /**
     * Set through setDone and reported by isDone. It is separate from the local flag of the same
     * name in onResponse.
     */
    private boolean moderatorLoggedIn;
    private TapatalkEngine engine;

    public ModeratorActions(ForumStatus forumStatus, Activity activity, ModeratorCallback callback) {
        engine = new TapatalkEngine(this, forumStatus, activity, null);
        this.forumStatus = forumStatus;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(EngineResponse result) {
        HashMap<String, Object> response = (HashMap<String, Object>) result.getResponse();
        MapConfigReader reader = new MapConfigReader(response);
        boolean moderatorLoggedIn = StringHelper.readBoolean(true, reader, "is_login_mod");
        if (moderatorLoggedIn) {
            boolean granted = reader.getBoolean("result", MapConfigReader.defaultBoolean);
            if (granted) {
                callback.onModeratorConfirmed();
            } else {
                String message = reader.getString("result_text", "");
                callback.onModeratorRejected(message);
            }
        } else {
            // The dialog gets this object as its ModeratorActionCallback, so a finished login
            // comes back through onActionDone.
            ForumDialogs.loginModDialog(activity, forumStatus, this).show();
        }
    }

    @Override
    public void onActionDone() {
        // The cookie cache key is built from the forum url and the user name or display name.
        String cacheKey = CacheManager.getCookiesCacheKey(activity, forumStatus.tapatalkForum.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
        ForumCookiesCache cache = new ForumCookiesCache();
        cache.writeTime = System.currentTimeMillis();
        // 1800 * 1000 gives 1,800,000, which is thirty minutes when read in milliseconds like
        // writeTime.
        cache.saveForTime = 1800 * 1000L;
        cache.cookies = forumStatus.cookies;
        CacheManager.saveCache(cacheKey, cache);
        engine.retry();
    }

    /**
     * Parameters go in a fixed order: the name as bytes, postId, the reason as bytes, and then an
     * optional duration.
     */
    public void banUser(String name, String reason, int postId, boolean isTemporary, int unit, int duration) {
        ArrayList<Object> params = new ArrayList<>();
        try {
            byte[] nameBytes;
            try {
                // UTF-8 is tried first; if it is reported as unsupported, the platform default
                // charset is used.
                nameBytes = name.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                nameBytes = name.getBytes();
            }
            params.add(nameBytes);
            params.add(postId);
            if (reason != null && reason.length() > 0) {
                byte[] reasonBytes;
                try {
                    reasonBytes = reason.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    reasonBytes = reason.getBytes();
                }
                params.add(reasonBytes);
            } else {
                // An empty byte array keeps the reason slot filled, so the optional duration, when
                // sent, stays in fourth place.
                params.add(new byte[]{});
            }
            // The duration is added only when the forum supports ban expiry and isTemporary is
            // false. A unit of 0 sends 0; otherwise duration is sent, so unit 1 with duration 7
            // sends 7.
            if (forumStatus.isBanExpires() && !isTemporary) {
                params.add(unit == 0 ? 0 : duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        engine.call("m_ban_user", params);
    }

    @Override
    public void setDone(boolean isDone) {
        moderatorLoggedIn = isDone;
    }

    @Override
    public boolean isCancelled() {
        // Requests are never reported as cancelled.
        return false;
    }

    @Override
    public boolean isDone() {
        return moderatorLoggedIn;
    }

}
