/*
 * Fetches a forum's get_config result through TapatalkEngine and reports it to a ResultListener.
 * loadConfig stores the listener and starts requestConfig, and the engine then calls onResponse.
 * onResponse either hands the parsed map to saveConfig or works through a ladder of request
 * settings on forumStatus, sending a fresh request after each change. The per-forum request flags
 * behind a good response are kept in default SharedPreferences and are removed once the ladder
 * runs out. Every step changes the shared forumStatus, so each retry sees the changes made by the
 * earlier ones.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

import common.base.data.util.StringHelper;

public class ForumConfigLoader extends AbstractEngineCallback {
    private ResultListener listener;
    private TapatalkEngine engine;
    private Context context;
    private ForumStatus forumStatus;
    /**
     * Counts the retries already made by the ladder in onResponse; it runs from 0 to 4 and goes
     * back to 0 once the ladder is exhausted.
     */
    private int retryStep = 0;
    private TapatalkEngine.CallMethod callMethod;
    /**
     * Holds result_text from the last parsed config, used as the error message when the config
     * reports failure and cleared after that use.
     */
    private String resultText;
    private int connectTimeout;
    private int readTimeout;

    public ForumConfigLoader(Context context,
                             ForumStatus forumStatus,
                             TapatalkEngine.CallMethod method) {
        // Only the application context is kept, not the caller's own Context.
        this.context = context.getApplicationContext();
        this.forumStatus = forumStatus;
        this.callMethod = method;
    }

    /**
     * Forwards progress to the engine of the current attempt; before loadConfig no engine exists
     * and the call does nothing.
     */
    public void reportProgress(int progress, int downloadTotal) {
        if (engine != null) {
            engine.reportProgress(progress, downloadTotal);
        }
    }

    /**
     * In seconds, for every get_config attempt; 0 keeps the engine's defaults.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Must run before any response arrives, because onResponse drops responses while listener is
     * null.
     */
    public void loadConfig(ResultListener listener) {
        this.listener = listener;
        requestConfig();
    }

    private void requestConfig() {
        // A new engine is built for each attempt, so a retry picks up the settings just changed on
        // forumStatus, and the stored timeouts are applied again each time.
        engine = new TapatalkEngine(this, forumStatus,
                context, null);
        engine.setTimeouts(connectTimeout, readTimeout);
        // Resets the inherited done flag before each attempt.
        setDone(false);
        ArrayList params = new ArrayList();
        // Only ASNC calls asynchronously; any other CallMethod runs the request on the calling
        // thread.
        if (callMethod == TapatalkEngine.CallMethod.ASNC) {
            engine.callAsync("get_config", params);
        } else {
            engine.callSync("get_config", params);
        }
    }

    @Override
    public void onResponse(EngineResponse response) {
        if (null == context || listener == null) return;
        // Integer division gives the status class: 404/100 is 4 and 503/100 is 5, so any 4xx or
        // 5xx fails at once without entering the retry ladder.
        if (response == null || response.getResponseHttpStatusCode() / 100 == 4
                || response.getResponseHttpStatusCode() / 100 == 5) {
            listener.onError(-1, context.getString(R.string.network_error_param,
                    "get_config"));
            return;
        }

        ResultListener callback = this.listener;
        String message;

        if (response.isSuccess()) {
            HashMap responseObject = (HashMap) response.getResponse();
            boolean isOk = responseObject != null;

            if (isOk) {
                boolean success = false;
                // Any exception while saving or parsing counts as failure, for example a forum id
                // that Integer.valueOf cannot read.
                try {
                    success = saveConfig(responseObject);
                } catch (Exception ignored) {
                }

                if (!success) {
                    forumStatus.setExceptionConfig(true);
                    // Falls back to the generic network message when the config carried no
                    // result_text.
                    if (TextUtils.isEmpty(resultText))
                        resultText = context.getString(R.string.network_error_param, "get_config");
                    listener.onError(response.getResultReason(), resultText);
                    // Cleared so a later failure does not reuse this text.
                    resultText = "";
                } else {
                    forumStatus.setExceptionConfig(false);
                    callback.onSuccess(forumStatus);
                }

                return;
            }

            // Reached when the call succeeded but its response body is null.
            callback.onError(response.getResultReason(),
                    context.getString(R.string.network_error_param, "get_config"));

            return;
        }

        // Result reason 4098 is reported with the engine's own message and skips the retries.
        if (response.getResultReason() == 4098) {
            callback.onError(response.getResultReason(), response.getErrorMessage());
            return;
        }

        // retry with different request settings before giving up
        if (retryStep < 4) {
            // Trace: the first failure, with retryStep 0, turns the agent on and retries; at 1
            // content type goes off; at 2 it goes back on; at 3 an http plugin URL moves to https.
            // That makes five attempts in all before the else branch reports the error.
            if (retryStep == 0)
                forumStatus.setAgent(true);
            if (retryStep == 1) {
                forumStatus.setContentType(false);
            }
            if (retryStep == 2) {
                forumStatus.setContentType(true);
            }
            if (retryStep == 3) {
                if (forumStatus != null && !StringUtils.isEmpty(forumStatus.getPluginUrl())
                        && forumStatus.getPluginUrl().startsWith("http://")) {
                    // Removes the four saved request flags for this forum before the URL changes
                    // scheme.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(forumStatus.getForumId() + "|response_zip");
                    editor.remove(forumStatus.getForumId() + "|agent");
                    editor.remove(forumStatus.getForumId() + "|request_zip");
                    editor.remove(forumStatus.getForumId() + "|content_type");
                    editor.apply();

                    String newUrl = forumStatus.getPluginUrl().replace("http://", "https://");
                    forumStatus.tapatalkForum.setUrl(newUrl);
                }
            }
            retryStep++;
            requestConfig();
            return;
        } else {
            // With the ladder exhausted, the counter resets so a later loadConfig starts again at
            // step 0, and the saved flags for this forum are removed.
            retryStep = 0;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(forumStatus.getForumId() + "|response_zip");
            editor.remove(forumStatus.getForumId() + "|agent");
            editor.remove(forumStatus.getForumId() + "|request_zip");
            editor.remove(forumStatus.getForumId() + "|content_type");
            editor.apply();
        }

        // Prefers the engine's error text and falls back to the generic network message when it is
        // empty.
        message = response.getErrorMessage();

        if (!StringUtils.isEmpty(message)) {
            listener.onError(response.getResultReason(), message);
        } else {
            listener.onError(response.getResultReason(),
                    context.getString(R.string.network_error_param, "get_config"));
        }
    }

    /**
     * Records the flags of the request that just got a parsed response, then parses the map.
     * result defaults to true when it is absent. The config is applied only when it parsed and
     * result is true, but the return value depends on result alone.
     */
    private boolean saveConfig(HashMap map) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(forumStatus.getForumId() + "|response_zip", forumStatus.getUseZip());
        editor.putBoolean(forumStatus.getForumId() + "|agent", forumStatus.isAgent());
        editor.putBoolean(forumStatus.getForumId() + "|request_zip", forumStatus.isRequestZip());
        editor.putBoolean(forumStatus.getForumId() + "|content_type", forumStatus.isContentType());
        editor.apply();

        MapConfigReader configMap = new MapConfigReader(map);
        boolean isResult = StringHelper.getBoolean(true, configMap, "result");
        resultText = configMap.getString("result_text", "");
        ForumConfig config = ForumConfig.parse(context, Integer.valueOf(forumStatus.getForumId()), map);

        if (config != null && isResult) {
            forumStatus.setConfig(config);
            forumStatus.tapatalkForum.isTtgStage2();
            androidx.core.app.AppHelpers.saveForumConfig(context, config, 0L);
            config.copyPropertyToForum(forumStatus.tapatalkForum);
            // A config whose version starts with wbb or dev turns the should_rate preference off.
            if (config.getVersion().startsWith("wbb")
                    || config.getVersion().startsWith("dev")) {
                SharedPreferences prefer = PreferenceUtil.getPreferences(context);
                prefer.edit().putBoolean("should_rate", false).apply();
            }
        }

        return isResult;
    }

    /**
     * onError gets -1 for an HTTP 4xx/5xx or a missing response, and otherwise the engine's result
     * reason.
     */
    public interface ResultListener {
        void onSuccess(ForumStatus forumStatus);

        void onError(int errorCod, String message);
    }
}
