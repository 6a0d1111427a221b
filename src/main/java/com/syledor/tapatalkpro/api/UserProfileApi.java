/*
 * Fetches a forum user's topics and reply posts through the forum engine, and a user's public
 * profile over HTTP, turning each reply into beans handed to a callback supplied by the caller.
 * Every request stores its callback in the shared listener field, and the profile request also
 * sets mode, which handleResponse uses to choose how to parse the JSON and which callback type to
 * cast the listener to. Engine replies come back through onResponse, keyed by the remote method
 * name. These fields are overwritten by each request, so a second request started before the first
 * one answers makes the first reply go to the second callback.
 */
package com.syledor.tapatalkpro.api;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.PublicProfilesBean;
import com.syledor.tapatalkpro.bean.PublicProfilesForum;
import com.syledor.tapatalkpro.bean.PublicProfilesForumAccount;
import com.syledor.tapatalkpro.bean.SearchResult;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.net.net.forum.EngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;
import common.util.text.concat.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserProfileApi implements EngineCallback {

    /**
     * The application context when one is available, otherwise the context that was passed in;
     * strings and toasts are looked up through it.
     */
    private Context context;
    private ForumStatus forumStatus;
    /**
     * Only the ForumStatus constructor creates the engine; the Activity constructor leaves it and
     * forumStatus null, so getUserTopics and getUserReplyPosts need an instance built with a
     * ForumStatus.
     */
    private TapatalkEngine engine;
    /**
     * Callback of the most recent request, held as the marker type and cast to the concrete
     * interface that mode or the engine method name implies.
     */
    private BaseCallback listener;
    /**
     * Chooses the parse path in handleResponse; it starts at 0, which matches no TYPE_ constant,
     * so a JSON reply in that state is parsed for status and description but no callback is
     * called.
     */
    private int mode = 0;

    public UserProfileApi(Context context, ForumStatus forumStatus) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.forumStatus = forumStatus;
        engine = new TapatalkEngine(this, this.forumStatus, this.context, null);
    }

    /**
     * Sets only the context, which is enough for requestPublicProfile because that request uses
     * neither the engine nor forumStatus.
     */
    public UserProfileApi(Activity activity) {
        context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
    }

    /**
     * Marker interface that lets the single listener field hold any of the callback kinds below.
     */
    public interface BaseCallback {}

    public interface ActionResultCallback extends BaseCallback {
        void onActionResult(boolean flag, String desc);
    }

    public interface FollowActionCallback extends BaseCallback {
        void onFollowAction(boolean flag, String desc);
    }

    public interface FollowCheckCallback extends BaseCallback {
        void onFollowCheck(boolean flag, String desc, ProfilesCheckFollowBean bean);
    }

    public interface PublicProfileCallback extends BaseCallback {
        void onPublicProfile(boolean flag, String desc, PublicProfilesBean bean);
    }

    public interface UserTopicCallback extends BaseCallback {
        void onUserTopics(SearchResult result);
    }

    /**
     * Dispatches a JSON reply by mode. A null reply reports failure only for the follow-check and
     * public-profile modes. A JSONException is printed and reported as a failure by mode.
     */
    void handleResponse(JSONObject jsonObject) {
        boolean flag;
        String desc = "";
        if (jsonObject == null) {
            if (mode == TYPE_FOLLOW_CHECK) {
                // Placeholder bean with empty strings and false flags, so the follow-check
                // callback always receives a bean even when the reply is missing.
                ProfilesCheckFollowBean bean = new ProfilesCheckFollowBean();
                bean.setTarget_au_id("");
                bean.setAvatar("");
                bean.setIs_following(false);
                bean.setTid(false);
                bean.setDisplay_name("");

                ((FollowCheckCallback) listener).onFollowCheck(false, desc, bean);
            } else if (mode == TYPE_PUBLIC_PROFILE) {
                ((PublicProfileCallback) listener).onPublicProfile(false, desc, null);
            }

            return;
        }
        try {
            // Both keys are required; if either is missing, getBoolean or getString throws and a
            // failure is reported.
            flag = jsonObject.getBoolean("status");
            desc = jsonObject.getString("description");
            // A description that is only whitespace is passed on as an empty string.
            if(desc==null || desc.trim().length()==0) desc = "";

            if (mode == TYPE_ACTION_RESULT) {
                ((ActionResultCallback) listener).onActionResult(flag, desc);
            } else if (mode == TYPE_FOLLOW_ACTION) {
                ((FollowActionCallback) listener).onFollowAction(flag, desc);
            } else if (mode == TYPE_REPORT_ACTION) {
                // no callback for this type
            } else if (mode == TYPE_FOLLOW_CHECK) {
                // Throws JSONException when "data" is absent or not an object, which lands in the
                // catch below and is reported as a failure.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                ProfilesCheckFollowBean bean = new ProfilesCheckFollowBean();
                // Parsing starts from a fresh bean, and each field is set only when its key is
                // present, so missing keys leave the bean's defaults in place.
                if (dataJson != null) {
                    JsonConfigReader json = new JsonConfigReader(dataJson);

                    if (dataJson.has("is_following"))
                        bean.setIs_following(json.getBoolean("is_following"));
                    if (dataJson.has("target_au_id")) {
                        String target_au_id = json.getString("target_au_id");
                        // A target id counts only when it is non-blank and not "0"; for example,
                        // "0" or "  " leaves tid and target_au_id unset, while "42" sets tid to
                        // true and stores "42".
                        if (target_au_id != null && !target_au_id.equals("0") && target_au_id.trim().length()>0) {
                            bean.setTid(true);
                            bean.setTarget_au_id(target_au_id);
                        }
                    }
                    if (dataJson.has("avatar"))
                        bean.setAvatar(json.getString("avatar"));
                    if (dataJson.has("display_name"))
                        bean.setDisplay_name(json.getString("display_name"));
                    if(dataJson.has("following_count"))
                        bean.setFollowings(json.getInt("following_count"));
                    if(dataJson.has("follower_count"))
                        bean.setFollowers(json.getInt("follower_count"));

                    ((FollowCheckCallback) listener).onFollowCheck(flag, desc, bean);
                }

            } else if (mode == TYPE_PUBLIC_PROFILE) {
                // Same rule as follow-check: a missing or non-object "data" throws and is
                // reported as a failure.
                JSONObject dataJson = jsonObject.getJSONObject("data");
                JsonConfigReader jsonConfigReader = new JsonConfigReader(dataJson);
                if (dataJson != null) {
                    PublicProfilesBean publicProfilesBean = new PublicProfilesBean();
                    if (dataJson.has("avatar"))
                        publicProfilesBean.setAvatar(jsonConfigReader.getString("avatar"));
                    if (dataJson.has("display_name"))
                        publicProfilesBean.setDisplayName(jsonConfigReader.getString("display_name"));
                    if (dataJson.has("following_count"))
                        publicProfilesBean.setFollowingCount(jsonConfigReader.getInt("following_count"));
                    if (dataJson.has("follower_count"))
                        publicProfilesBean.setFollowerCount(jsonConfigReader.getInt("follower_count"));
                    if (dataJson.has("post_count"))
                        publicProfilesBean.setPostCount(jsonConfigReader.getInt("post_count"));
                    if (dataJson.has("username"))
                        publicProfilesBean.setUserName(jsonConfigReader.getString("username"));
                    // Missing keys fall back to fixed defaults: the public profile is enabled, vip
                    // is "0", and the user is neither blocked nor blocking.
                    if (dataJson.has("public_profile_enabled"))
                        publicProfilesBean.setPublicProfilesEnable(jsonConfigReader.getBoolean("public_profile_enabled"));
                    else
                        publicProfilesBean.setPublicProfilesEnable(true);
                    if (dataJson.has("vip"))
                        publicProfilesBean.setVip(jsonConfigReader.getString("vip"));
                    else
                        publicProfilesBean.setVip("0");
                    if (dataJson.has("blocked"))
                        publicProfilesBean.setIsBlocked(jsonConfigReader.getBoolean("blocked"));
                    else
                        publicProfilesBean.setIsBlocked(false);
                    if (dataJson.has("blocking"))
                        publicProfilesBean.setIsBlocking(jsonConfigReader.getBoolean("blocking"));
                    else
                        publicProfilesBean.setIsBlocking(false);
                    // These three fields are read without a has() check, so for a missing key the
                    // value is whatever default JsonConfigReader returns.
                    publicProfilesBean.setIsFollowing(jsonConfigReader.getBoolean("is_following"));
                    publicProfilesBean.chatStatus = jsonConfigReader.getBoolean("chat_status");
                    publicProfilesBean.isChatable = jsonConfigReader.getBoolean("is_chatable");
                    // The forums array is read twice: first into PublicProfilesForum summaries,
                    // which the accounts loop below uses to name each account's forum, and then
                    // into full TapatalkForum objects.
                    if (dataJson.has("forums")) {
                        JSONArray forumsArray = jsonConfigReader.getJSONArray("forums");
                        if (forumsArray != null) {
                            List<PublicProfilesForum> publicProfilesForumseslist = new ArrayList<PublicProfilesForum>();
                            for (int i = 0; i < forumsArray.length(); i++) {
                                PublicProfilesForum publicProfilesForums = new PublicProfilesForum();
                                // getJSONObject throws when an element is not an object, and that
                                // abandons the whole profile and takes the failure path in the
                                // catch.
                                JSONObject forumsArraytJSONObject = forumsArray.getJSONObject(i);
                                JsonConfigReader forumsArrayJSONObjectJson = new JsonConfigReader(forumsArraytJSONObject);
                                if (forumsArraytJSONObject.has("id"))
                                    publicProfilesForums.setId(forumsArrayJSONObjectJson.getString("id"));
                                if (forumsArraytJSONObject.has("logo"))
                                    publicProfilesForums.setLogo(forumsArrayJSONObjectJson.getString("logo"));
                                if (forumsArraytJSONObject.has("url"))
                                    publicProfilesForums.setUrl(forumsArrayJSONObjectJson.getString("url"));
                                if (forumsArraytJSONObject.has("name"))
                                    publicProfilesForums.setName(forumsArrayJSONObjectJson.getString("name"));
                                if (forumsArraytJSONObject.has("description"))
                                    publicProfilesForums.setDescription(forumsArrayJSONObjectJson.getString("description"));
                                if (forumsArraytJSONObject.has("followers"))
                                    publicProfilesForums.setFollowers(forumsArrayJSONObjectJson.getInt("followers"));
                                if (forumsArraytJSONObject.has("site_type"))
                                    publicProfilesForums.setSiteType(forumsArrayJSONObjectJson.getInt("site_type"));
                                publicProfilesForumseslist.add(publicProfilesForums);
                            }
                            publicProfilesBean.setPublicProfilesForumses(publicProfilesForumseslist);
                        }
                    }

                    // The second pass builds TapatalkForum objects from the same array entries,
                    // one per element and in the same order.
                    if (dataJson.has("forums")) {
                        JSONArray forumsArray = jsonConfigReader.getJSONArray("forums");
                        if (forumsArray != null) {
                            List<TapatalkForum> tapatalkForums = new ArrayList<TapatalkForum>();
                            for (int i = 0; i < forumsArray.length(); i++) {
                                JSONObject forumsArrayJSONObject = forumsArray.getJSONObject(i);
                                TapatalkForum tapatalkForum = TapatalkForum.getForum(forumsArrayJSONObject);
                                tapatalkForums.add(tapatalkForum);
                            }
                            publicProfilesBean.setTapatalkForums(tapatalkForums);
                        }
                    }

                    // Interest tags are converted one element at a time by InterestTag.getTag,
                    // keeping the array order.
                    if (dataJson.has("tags")) {
                        JSONArray tagArray = jsonConfigReader.getJSONArray("tags");
                        if (tagArray != null) {
                            List<InterestTag> tagList = new ArrayList<InterestTag>();
                            for (int i = 0; i < tagArray.length(); i++) {
                                JSONObject tagJson = tagArray.getJSONObject(i);
                                InterestTag tag = InterestTag.getTag(tagJson);
                                tagList.add(tag);
                            }
                            publicProfilesBean.setInterestTags(tagList);
                        }
                    }

                    // Accounts are matched to forums through fid, so they must be parsed after the
                    // forum summaries.
                    if (dataJson.has("accounts")) {
                        JSONArray usersArray = jsonConfigReader.getJSONArray("accounts");
                        if (usersArray != null) {
                            List<PublicProfilesForumAccount> publicProfilesForumAccounts = new ArrayList<PublicProfilesForumAccount>();
                            for (int i = 0; i < usersArray.length(); i++) {
                                PublicProfilesForumAccount publicProfilesForumAccount = new PublicProfilesForumAccount();
                                JSONObject usersArrayJSONObject = usersArray.getJSONObject(i);
                                JsonConfigReader usersArrayJSONObjectJson = new JsonConfigReader(usersArrayJSONObject);
                                if (usersArrayJSONObject.has("fid"))
                                    publicProfilesForumAccount.setFid(usersArrayJSONObjectJson.getString("fid"));
                                if (usersArrayJSONObject.has("uid")) {
                                    String uid = usersArrayJSONObjectJson.getString("uid");
                                    // An account whose uid is present but null, blank or "0" is
                                    // dropped from the list entirely; an account with no uid key
                                    // is kept and is labelled as a guest below.
                                    if(uid ==null || "0".equals(uid) || uid.trim().length()==0)  continue;
                                    publicProfilesForumAccount.setUid(usersArrayJSONObjectJson.getString("uid"));
                                }
                                if (usersArrayJSONObject.has("display_name"))
                                    publicProfilesForumAccount.setDisplayName(usersArrayJSONObjectJson.getString("display_name"));
                                // The forum name comes from the first summary whose id equals fid;
                                // when nothing matches, the name stays an empty string.
                                if (usersArrayJSONObject.has("fid")) {
                                    String fid = usersArrayJSONObjectJson.getString("fid");
                                    publicProfilesForumAccount.setFid(fid);
                                    List<PublicProfilesForum> list = publicProfilesBean.getPublicProfilesForumses();
                                    String name = "";
                                    for (int j = 0; j < list.size(); j++) {
                                        if (fid.equals(list.get(j).getId())) {
                                            name = list.get(j).getName();
                                            break;
                                        }
                                    }
                                    publicProfilesForumAccount.setForumName(name);
                                }
                                if (usersArrayJSONObject.has("au_id"))
                                    publicProfilesForumAccount.setAuid(usersArrayJSONObjectJson.getString("au_id"));
                                if (usersArrayJSONObject.has("username"))
                                    publicProfilesForumAccount.setUsername(usersArrayJSONObjectJson.getString("username"));
                                if (usersArrayJSONObject.has("avatar"))
                                    publicProfilesForumAccount.setAvatar(usersArrayJSONObjectJson.getString("avatar"));
                                // Replaces any username read above with the guest label; since
                                // blank or "0" uids were already skipped, this only affects
                                // accounts whose uid was never set.
                                if (publicProfilesForumAccount.getUid() == null || "0".equals(publicProfilesForumAccount.getUid()))
                                    publicProfilesForumAccount.setUsername(context.getString(R.string.fav_guest_label));
                                // A missing status counts as 1. A status of 3 gives "admin", 2
                                // gives "mod", and any other value leaves the identity unset; for
                                // example, status 2 gives "mod".
                                int i_status = usersArrayJSONObjectJson.getInt("status", 1);
                                switch (i_status) {
                                    case 3:
                                        publicProfilesForumAccount.setUserIdentity("admin");
                                        break;
                                    case 2:
                                        publicProfilesForumAccount.setUserIdentity("mod");
                                        break;
                                    default:
                                        break;
                                }
                                publicProfilesForumAccounts.add(publicProfilesForumAccount);
                            }
                            publicProfilesBean.setPublicProfilesForumAccounts(publicProfilesForumAccounts);
                        }
                    }

                    ((PublicProfileCallback) listener).onPublicProfile(flag, desc, publicProfilesBean);
                }
            }

        } catch (JSONException e) {
            // In the action modes, failure is reported with whatever desc was read before the
            // exception. Any other mode reuses the null path, so follow-check gets the placeholder
            // bean, public-profile gets a null bean, and report-action or mode 0 get no callback
            // at all.
            e.printStackTrace();
            if (mode == TYPE_ACTION_RESULT) {
                ((ActionResultCallback) listener).onActionResult(false, desc);
            } else if (mode == TYPE_FOLLOW_ACTION) {
                ((FollowActionCallback) listener).onFollowAction(false, desc);
            } else {
                handleResponse(null);
            }
        }

    }

    @Override
    public void onResponse(EngineResponse response) {
        // Replies to any method other than the two below are ignored.
        String method =  response.getMethod();
        if (method.equals("get_user_topic")) {
            List<Topic> topicList = new ArrayList<Topic>();
            SearchResult searchResult = new SearchResult();
            searchResult.setSuccess(response.isSuccess());
            // Topics are built only from an Object[] reply, with each element cast to a map; any
            // other reply, including a failed call, gives an empty topic list, and the success
            // flag still comes from the response.
            if (response.getResponse(true) instanceof Object[]) {
                Object[] objects = (Object[]) response.getResponse(true);
                for (int i = 0; i < objects.length; i++) {
                    HashMap<?, ?> map = (HashMap<?, ?>) objects[i];
                    Topic topic = AppHelpers.createTopic(map, null, context, forumStatus);
                    topicList.add(topic);
                }
            }
            searchResult.setTopics(topicList);

            ((UserTopicCallback) listener).onUserTopics(searchResult);
        } else if (method.equals("get_user_reply_post")) {
            // Handled the same way as get_user_topic; reply posts are turned into Topic objects
            // too.
            List<Topic> topicList = new ArrayList<Topic>();
            SearchResult searchResult = new SearchResult();
            searchResult.setSuccess(response.isSuccess());
            if (response.getResponse(true) instanceof Object[]) {
                Object[] objects = (Object[]) response.getResponse(true);
                for (int i = 0; i < objects.length; i++) {
                    HashMap<?, ?> map = (HashMap<?, ?>) objects[i];
                    Topic topic = AppHelpers.createTopic(map, null, context, forumStatus);
                    topicList.add(topic);
                }
            }
            searchResult.setTopics(topicList);

            ((UserTopicCallback) listener).onUserTopics(searchResult);
        }
    }

    /**
     * Engine status hooks: the object never reports itself done or cancelled, and setDone has no
     * effect.
     */
    @Override
    public void setDone(boolean done) {

    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Parameters are positional. The user id is sent as UTF-8 bytes and the start number as a
     * string, and each one is left out when it is null or empty; for example, an empty userId with
     * startNum "20" sends "20" in the first position. The mode field is not changed here.
     */
    public void getUserReplyPosts(String userId, String startNum, UserTopicCallback callback) {
        listener = callback;
        ArrayList<Object> params = new ArrayList<Object>();
        if (userId != null && !userId.equals("")) {
            try {
                // Java platforms must support UTF-8, so the catch below does not run for this
                // charset name.
                params.add(userId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (startNum != null && !startNum.equals(""))
            params.add(startNum);
        engine.call("get_user_reply_post", params);
    }

    /**
     * Uses the same parameter rules as getUserReplyPosts, but calls the method that lists a user's
     * topics.
     */
    public void getUserTopics(String userId, String startNum, UserTopicCallback callback) {
        listener = callback;
        ArrayList<Object> params = new ArrayList<Object>();
        if (userId != null && !userId.equals("")) {
            try {
                params.add(userId.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (startNum != null && !startNum.equals(""))
            params.add(startNum);
        engine.call("get_user_topic", params);
    }

    /**
     * Listener and mode are set before the connectivity check. When AppHelpers.isNetworkConnected(context) is false, a
     * toast is shown and the callback is never called.
     */
    public void requestPublicProfile(int user_id, PublicProfileCallback callback) {
        listener = callback;
        mode = TYPE_PUBLIC_PROFILE;
        String urlString = BaseUrls.buildUrlWithDefaults(context, "http://apis.forum-service.example/api/user/public_profile");
        // The target user id is appended with "&" to the URL that buildUrlWithDefaults returns.
        String newUrlString = StringHelper.concat(urlString, "&target_au_id=", user_id);
        if(!AppHelpers.isNetworkConnected(context)) {
            android.widget.Toast.makeText(context, context.getString(R.string.not_connection_error_string), android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        NetworkClient client = new NetworkClient(context);
        client.setTimeout(10L);
        // The reply goes to a JsonCallback that holds this object, and mode was already set above,
        // so its parsing follows the public-profile path.
        client.get(newUrlString, new JsonCallback(this));
    }

    /**
     * Mode values used by handleResponse; within this class only TYPE_PUBLIC_PROFILE is ever
     * assigned to mode.
     */
    private static final int TYPE_ACTION_RESULT = 1;
    private static final int TYPE_FOLLOW_ACTION = 2;
    private static final int TYPE_REPORT_ACTION = 3;
    private static final int TYPE_FOLLOW_CHECK = 4;
    private static final int TYPE_PUBLIC_PROFILE = 5;
}
