/*
 * Loads recommended users to follow and groups them by forum name. loadFollowUsers sends the
 * request, convert parses the reply through parseFollowUsers, and onSuccess hands the grouped map
 * to the stored FollowUsersCallback. Forum names given through setForumNames go first in the map
 * and keep their order, even when no user belongs to them. setTarget is a separate path: it
 * records a name, page and listener, then answers the listener at once with null.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ChannelBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.ServiceUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowUserLoader {
	private String userName = "";
	private Context context;
	private int pageNumber;
	public BaseTargetListener callback;
	private FollowUsersCallback resultCallback;
	/**
	 * Starts as an empty list; setForumNames replaces it by reference.
	 */
	private ArrayList<String> forumNames = new ArrayList<>();

	public void setForumNames(ArrayList<String> forumNames) {
		this.forumNames = forumNames;
	}

	public FollowUserLoader(Context context) {
		Context c = context.getApplicationContext();
		this.context = c != null ? c : context;
	}

	public interface BaseTargetListener {}

	/**
	 * Always returns a map, never null. It is empty when the reply is not ok or has no users, and
	 * a parsing exception keeps whatever was added before it. Insertion order holds: with
	 * forumNames [A, B] and users from B then C, the keys are A, B, C, and A maps to an empty
	 * list.
	 */
	private LinkedHashMap<String, ArrayList<UserBean>> parseFollowUsers(ApiResponse apiResponse) {
		LinkedHashMap<String, ArrayList<UserBean>> result = new LinkedHashMap<String, ArrayList<UserBean>>();
		if (!ApiResponse.isOk(apiResponse)) return result;
		try {
			JSONArray jsonArray = apiResponse.getDataObject().optJSONArray("users");
			if (jsonArray == null || jsonArray.length() == 0) return result;

			// Seeding happens only after at least one user is known to exist, so an empty reply
			// gives an empty map rather than empty forum buckets.
			if (!StringUtils.isEmpty(forumNames)) {
				for(String forumName: forumNames) {
					result.put(forumName, new ArrayList<UserBean>());
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				UserBean user = UserBean.getFollowUser(jsonObject);

				if (user == null) continue;
				String forumName = user.getForumName();
				ArrayList<UserBean> userList;
				if (!result.containsKey(forumName)) {
					userList = new ArrayList<UserBean>();
					result.put(forumName, userList);
				} else userList = result.get(forumName);

				// A user already in that forum's list, by UserBean equality, is not added twice.
				if (!userList.contains(user)) userList.add(user);

			}
		} catch (Exception e) {}
		return result;
	}

	public interface UserTargetListener extends BaseTargetListener {
		void onTarget(ChannelBean channelBean);
	}

	/**
	 * Stores the arguments, then calls onTarget with null straight away. The cast holds because
	 * callback was just set from a UserTargetListener.
	 */
	public void setTarget(String name, int page, UserTargetListener target) {
		pageNumber = page;
		userName = name;
		callback = target;
		StringUtils.checkState();
		((UserTargetListener) callback).onTarget(null);
	}

	public void loadFollowUsers(String more, FollowUsersCallback callback) {
		// With no context or no callback, no request is sent and nothing is reported.
		if (context == null || callback == null) {
			return;
		}
		// Kept in a field, so a later call replaces the callback that a still-pending earlier
		// request reports to.
		this.resultCallback = callback;
		String url = ServiceUrls.recommendUrl(context, more, false);
		NetworkClient client = new NetworkClient(context);
		client.get(url, new NetworkClient.ResponseCallback<LinkedHashMap<String, ArrayList<UserBean>>>() {
			@Override
			public void onSuccess(LinkedHashMap<String, ArrayList<UserBean>> value) {
				if (resultCallback != null) {
					resultCallback.onUsers(value);
				}
			}

			@Override
			public LinkedHashMap<String, ArrayList<UserBean>> convert(Object raw) {
				ApiResponse response = ApiResponse.parse(raw);
				return parseFollowUsers(response);
			}
		});
	}

	public interface FollowUsersCallback {
		void onUsers(LinkedHashMap<String, ArrayList<UserBean>> users);
	}
}
