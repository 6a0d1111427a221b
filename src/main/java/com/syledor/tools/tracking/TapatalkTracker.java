/*
 * A lazily created singleton that serves as the process-wide entry point for analytics. Its track
 * and send methods wrap event data in one of the three event-call actions and run it on RxJava's
 * io scheduler with an empty subscriber, so callers return at once and results are ignored. It
 * also holds the shared helpers those actions call back into, starts Flurry and sets its user id.
 * The named track methods fix event names and attribute keys for specific screens and actions.
 */
package com.syledor.tools.tracking;

import android.content.Context;

import app.util.common.helper.StringHelper;
import com.flurry.android.FlurryAgent;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class TapatalkTracker {

    private static TapatalkTracker instance;

    public enum TrackerType {
        Flurry,
        ALL,
    }

    /**
     * Caps text sent to Answers at 100 characters, so a 150-character value keeps only its first
     * 100. A null value or a throwing toString gives an empty string.
     */
    String toSafeString(Object value) {
        if (value == null)
            return "";
        try {
            String v = value.toString();
            if (v.length() > 100)
                return v.substring(0, 100);
            return v;
        } catch (Exception e) {
            return "";
        }
    }

    private TapatalkTracker() {
    }

    public void setTrackerType(TrackerType trackerType) {
        // The type is only checked; no tracker-specific state is kept.
        trackerType.ordinal();
    }

    /**
     * synchronized makes the lazy creation produce a single instance even when several threads
     * call at once.
     */
    public static synchronized TapatalkTracker getInstance() {
        if (instance == null)
            instance = new TapatalkTracker();
        return instance;
    }

    public void initFlurry(Context context) {
        StringUtils.prepare();
        new FlurryAgent.Builder().withLogEnabled(false).build(context, "YOUR_FLURRY_API_KEY");
    }

    public void setUserId(String id) {
        FlurryAgent.setUserId(id);
    }

    /**
     * Colons become hyphens in every event name before it reaches any backend, so "Forum Home:
     * Trending Click" is sent as "Forum Home- Trending Click"; null becomes an empty string.
     */
    final String sanitizeEventName(String event) {
        if (event == null)
            return "";
        return event.replace(":", "-");
    }

    public void trackKeyValue(String event, String key, Object value) {
        sendKeyValue(event, key, value);
    }


    public void sendKeyValue(String event, String key, final Object value) {
        // A call with a null key or value is dropped silently, with nothing sent.
        if (value != null && key != null)
            {
                // subscribeOn(Schedulers.io()) runs the backend calls off the caller's thread, and
                // Subscribers.empty() discards the single empty-string result.
                Observable.create(new KeyValueEventCall(this, event, key, value), Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
                    .subscribe(Subscribers.empty());
            }
    }


    public void trackEvent(String event) {
        sendEvent(event);
    }


    public void sendEvent(String event) {
        {
            Observable.create(new BasicEventCall(this, event), Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
                    .subscribe(Subscribers.empty());
        }
    }


    public void trackMap(String event, final HashMap params) {
        sendMap(event, params);
    }


    /**
     * The params map is read later on an io thread, so a caller that changes it after this call
     * may change what is sent.
     */
    public void sendMap(String event, final HashMap params) {
        {

            Observable.create(new MapEventCall(this, params, event), Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io())
                    .subscribe(Subscribers.empty());
        }
    }


    public void trackStartSession(String channel) {
        HashMap map = StringHelper.mapOf("Channel", channel);
        trackMap("Start_Session", map);
    }


    public void trackReturnUser(String event, boolean isNewUser) {
        HashMap map = StringHelper.mapOf("type", event);
        map.put("UserType", isNewUser ? "New" : "Old");
        trackMap("Return User", map);
    }


    public void trackDiscussionPost(String viewName) {
        HashMap map = StringHelper.mapOf("ActionType", viewName);
        trackMap("Discussion_Discussion: Post", map);
    }


    public void trackForumChatLogin() {
        trackEvent("forum_chat_login_forum");
    }

    /**
     * The folder name goes under the key forumName; null arguments are stored here, but
     * MapEventCall drops them.
     */
    public void trackDevUploadFailed(String upload_foldername, String upload_filename, String uploadfile_size, String dev_upload_failed_message, String upload_type, String TTid) {
        HashMap hashMap = new HashMap();
        hashMap.put("forumName", upload_foldername);
        hashMap.put("upload_filename", upload_filename);
        hashMap.put("uploadfile_size", uploadfile_size);
        hashMap.put("dev_upload_failed_message", dev_upload_failed_message);
        hashMap.put("TTid", TTid);
        hashMap.put("upload_type", upload_type);
        trackMap("dev_upload_failed", hashMap);
    }

    public void trackFeedCardView(String cardType, String cardPosition) {
        HashMap map = new HashMap();
        map.put("CardType", cardType);
        map.put("CardPosition", cardPosition);
        trackMap("Feed_Activity View: Card", map);
    }

    public void trackGlobalFollow(String view, String type) {
        HashMap map = new HashMap();
        map.put("View", view);
        map.put("Type", type);
        trackMap("Global_Follow", map);
    }

    public void trackGlobalSubscribe(String view, String type) {
        HashMap map = new HashMap();
        map.put("View", view);
        map.put("Type", type);
        trackMap("Global_Subscribe", map);
    }

    /**
     * Each of these explore result clicks sends its view under the key Type; a null view means
     * nothing is sent, since sendKeyValue drops null values.
     */
    public void trackPeopleResultClick(String view) {
        trackKeyValue("explore_people_result_click", "Type", view);
    }

    public void trackGroupResultClick(String view) {
        trackKeyValue("explore_group_result_click", "Type", view);
    }

    public void trackDiscussionResultClick(String view) {
        trackKeyValue("explore_discussion_result_click", "Type", view);
    }

    public void trackTrendingClick(String cardType, String cardPosition) {
        HashMap map = new HashMap();
        map.put("CardType", cardType);
        map.put("CardPosition", cardPosition);
        trackMap("Forum Home: Trending Click", map);
    }

}
