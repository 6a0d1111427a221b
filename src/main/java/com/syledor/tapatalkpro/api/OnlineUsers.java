/*
 * Fetches a forum's online users through the forum engine and turns the raw map response into
 * UserBean objects. loadOnlineUsers calls the engine with this object as callback, so the answer
 * reaches onResponse, then parseOnlineUsers, then the stored OnlineUsersCallback.
 * observeOnlineUsers instead starts a fresh engine per subscription with EmitterResponseCallback,
 * which also calls parseOnlineUsers. Because parseOnlineUsers notifies the stored callback
 * whenever one is set, a callback registered by loadOnlineUsers also hears responses from the
 * observable path.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.xml.UserListXmlHandler;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

public class OnlineUsers implements EngineCallback {

    private Context context;
    /**
     * Read and written only through isDone and setDone, the EngineCallback methods overridden
     * below.
     */
    private boolean loading = false;
    private OnlineUsersCallback callback;
    private ForumStatus forumStatus;

    /**
     * Loads the online users and reports the result to the given callback.
     *
     * @param callback callback to receive result
     */
    public void loadOnlineUsers(int start,int end,OnlineUsersCallback callback) {
        this.callback = callback;
        ArrayList<Object> mList = new ArrayList<Object>();
        // Paging bounds are sent only when the forum supports the advanced variant; otherwise the
        // call goes out with no arguments.
        if (forumStatus.isAdvancedOnlineUsers()) {
                mList.add(start);
                mList.add(end);
    	}
        new TapatalkEngine(this, forumStatus, context, null).call("get_online_users", mList);
    }

    /**
     * Parses an EngineResponse for a get_online_users result.
     *
     * @param response parsed EngineResponse
     * @return list of UserBeans parsed from the response
     */
    final List<UserBean> parseOnlineUsers(EngineResponse response) {
        // The response map may be null. In that case the list is empty and the member count is 0,
        // but the callback is still given the success flag and error message.
        HashMap<String, Object> returnResult = (HashMap<String, Object>) response.getResponse();
        String errMsg = response.getErrorMessage();
        boolean resSuccess = response.isSuccess();

        List<UserBean> beans = new ArrayList<UserBean>();
        int memberCount = 0;

        if (returnResult != null) {

        	MapConfigReader config = new MapConfigReader(returnResult);

	        if(returnResult.containsKey("member_count"))
				memberCount = config.getInt("member_count", MapConfigReader.defaultInt);

			if(returnResult.containsKey("list")) {

				// Each element of "list" is the map for one online user.
				Object [] dataList = (Object []) returnResult.get("list");

				if (dataList != null) {
					for(int i = 0; i < dataList.length; i++) {
						HashMap data =(HashMap) dataList[i];
						MapConfigReader userConfig = new MapConfigReader(data);
						UserBean bean = new UserBean();

						if (forumStatus != null) bean.setFid(forumStatus.getId());
						bean.setFuid(userConfig.getInt("user_id", MapConfigReader.defaultInt));
						bean.setForumAvatarUrl(userConfig.getString("icon_url", ""));
						
						String userName = userConfig.getString("user_name", "");
						// An empty string value falls back to decoding the raw bytes stored under
						// the same key.
						if (StringUtils.isEmpty((CharSequence) userName)) {
							String bytes = decodeStringField("user_name", data);
							bean.setForumUsername(bytes);
						}else {
							bean.setForumUsername(userName);
						}

						
						// Activity text comes from the first key present among display_text,
						// current_activity and current_action. If none is present, the last
						// activity is never set.
						if (data.containsKey("display_text")) {
							String dispaly = userConfig.getString("display_text", "");
							if (!StringUtils.isEmpty((CharSequence) dispaly)) {
								bean.setLastActivity(dispaly);
							} else {
								String bytes = decodeStringField("display_text", data);
								bean.setLastActivity(bytes);
							}
						}else if (data.containsKey("current_activity")) {
							String activity = userConfig.getString("current_activity", "");
							if (!StringUtils.isEmpty((CharSequence) activity)) {
								bean.setLastActivity(activity);
							} else {
								String bytes = decodeStringField("current_activity", data);
								bean.setLastActivity(bytes);
							}
		                } else if (data.containsKey("current_action")) {
		                	String action = userConfig.getString("current_action", "");
							if (!StringUtils.isEmpty((CharSequence) action)) {
								bean.setLastActivity(action);
							} else {
								String bytes = decodeStringField("current_action", data);
								bean.setLastActivity(bytes);
							}
		                }
						// Users without user_type are treated as "normal".
						bean.setUserIdentity(userConfig.getString("user_type", "normal"));
						
						beans.add(bean);
					} 
				}
			}
        }

        if (callback != null)
            callback.onResult(resSuccess, errMsg, memberCount, beans);

        return beans;
    }

    public OnlineUsers(Context context, ForumStatus forumStatus) {
        // Keeps the application context where available so the helper does not hold an activity.
        // Falls back to the given context when that call returns null.
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.forumStatus = forumStatus;
        new UserListXmlHandler();
    }

    // Falls back to the raw byte value of the field when the string value is empty.
    private String decodeStringField(String key, HashMap m) {
        // Returns an empty string when the bytes are missing, zero length, or fail to decode.
        // Decoding errors are printed, not thrown.
        byte[] bytes = (byte[]) m.get(key);
        String s = "";
        if (bytes != null && bytes.length > 0) {
            try {
                s = new String(StringUtils.decodeBytes(bytes), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return s;
    }

    /**
     * reason carries the engine's result reason code alongside the parsed users; total is the
     * server's count of matches where a user search reads it.
     */
    public static class OnlineUsersResult {
        public boolean success;
        public String errorMessage;
        public int reason;
        public List<UserBean> users;
        /**
         * EmitterResponseCallback does not set this, so results from observeOnlineUsers carry 0.
         */
        public int total;
    }

    @Override
    public boolean isDone() {
        return loading;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void setDone(boolean done) {
        this.loading = done;
    }

    @Override
    public void onResponse(EngineResponse response) {
        String method = response.getMethod();
        // Responses for any other method are ignored.
        if (method.equals("get_online_users")) {
            parseOnlineUsers(response);
        }
    }

    /**
     * Observable for loading online users.
     */
    public Observable<OnlineUsersResult> observeOnlineUsers(final int start, final int end) {
        // The argument list is built once, when the Observable is created, and reused by every
        // subscription.
        ArrayList<Object> mList = new ArrayList<Object>();
        if (forumStatus.isAdvancedOnlineUsers()) {
                mList.add(start);
                mList.add(end);
    	}

        final ArrayList<Object> request = mList;
        return Observable.create(new Action1<Emitter<OnlineUsersResult>>() {
            @Override
            public void call(Emitter<OnlineUsersResult> emitter) {
                // Observable.create runs this once per subscription, so each subscriber triggers
                // its own request. BUFFER keeps emitted results until the subscriber asks for
                // them.
                new TapatalkEngine(new EmitterResponseCallback(OnlineUsers.this, emitter), forumStatus, context, null).execute("get_online_users", request);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Builds its arguments the same way as observeOnlineUsers, bounds included only for advanced
     * forums.
     */
    public Observable<OnlineUsersResult> observeOnlineUsersAlt(final int start, final int end) {
        ArrayList<Object> mList = new ArrayList<Object>();
        if (forumStatus.isAdvancedOnlineUsers()) {
                mList.add(start);
                mList.add(end);
    	}

        final ArrayList<Object> request = mList;
        return Observable.create(new Action1<Emitter<OnlineUsersResult>>() {
            @Override
            public void call(Emitter<OnlineUsersResult> emitter) {
                // Sends the same request as observeOnlineUsers but answers through
                // EmitterEngineCallback.
                new TapatalkEngine(new EmitterEngineCallback(OnlineUsers.this, emitter), forumStatus, context, null).execute("get_online_users", request);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    public interface OnlineUsersCallback {
        /**
         * totalMember is the server's member_count, or 0 when the response lacks it.
         */
        void onResult(boolean success, String errorMessage, int totalMember, List<UserBean> result);
    }
}
