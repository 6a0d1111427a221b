/*
 * Requests the BYO info for one rebranding id from the backend and turns the JSON data object into
 * a forum and a rebranding config, which it hands to the caller's callback. The URL is a fixed
 * endpoint with a rebranding_id parameter appended, and the response arrives through ForumOpener's
 * callback. When the config carries a color, the forum gets that color with a leading '#', and the
 * raw value is stored in shared preferences, where ByoManager.getStyleColor later reads it.
 */
package com.syledor.tapatalkpro.byo;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;

import org.json.JSONObject;

public class ByoInfoLoader {
    /**
     * Used both to build the request URL and to open the shared preferences when the response
     * arrives.
     */
    private Context context;

    public interface  ByoInfoCallback {
        void onInfoLoaded(TapatalkForum forum, RebrandingConfig config);
    }

    public void loadByoInfo(String rId, final ByoInfoCallback callback) {
        String url = app.util.strings.concat.StringHelper.appendParam(
                BaseUrls.buildUrl(context, "http://apis.backend.example/api/forum/byo/info", false, false),
                "&rebranding_id=",
                rId);

        ForumOpener.fetchRemote(context, url, new ForumOpener.ForumCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // With no callback the response is dropped entirely, including the color write
                // below.
                if (callback == null) {
                    return;
                }

                // A null response, a non-OK status or a missing data object are all reported the
                // same way, as (null, null), which ByoManager counts as one failed attempt.
                if (response == null || response.getDataObject() == null || !response.isStatusOk()) {
                    callback.onInfoLoaded(null, null);
                    return;
                }

                JSONObject dataObject = response.getDataObject();
                TapatalkForum forum = TapatalkForum.getByoForum(dataObject);
                RebrandingConfig config = RebrandingConfig.parse(dataObject);
                if (config != null) {
                    SharedPreferences prefs = PreferenceUtil.getPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (!StringUtils.isEmpty(config.getByoColor())) {
                        String color = config.getByoColor();
                        // A value such as "1a2b3c" becomes "#1a2b3c" for the forum, while the
                        // preference below still gets the value exactly as received.
                        if (!color.startsWith("#")) {
                            color = app.util.strings.concat.StringHelper.startBuilder("#").append(color).toString();
                        }
                        forum.setColor(color);
                        editor.putString("prefernece.debug.byo.colorstyle_value", config.getByoColor());

                    }
                    // apply writes asynchronously and runs even when no color was put.
                    editor.apply();
                }
                callback.onInfoLoaded(forum, config);
            }
        });
    }

    public ByoInfoLoader(Context context) {
        this.context = context;
    }
}
