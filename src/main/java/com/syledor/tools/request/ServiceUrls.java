/*
 * Builds the request URLs for individual service endpoints. Most methods start from
 * BaseUrls.buildUrlWithDefaults. That call appends the common query (version, app id and key,
 * locale, country, timezone, device id and type, plus au_id and token when the UserSession has an
 * id other than -1 and a non-null token), and it always leaves a "?" in the URL. Endpoint
 * parameters are then added as "&name=value" pairs. Several chat and report methods put the
 * session au_id and token straight into the base URL first. followUrl and unfollowUrl also update
 * the local following records through DaoManager as a side effect. updateRoomUrl, searchLogUrl,
 * topicInfoUrl and suggestQueryUrl take other paths.
 */
package com.syledor.tools.request;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.util.StringUtils;

import common.util.text.helper.StringHelper;

public class ServiceUrls {

	public static String forumFeedUrl(Context context, int fid, int page, long feedScore){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/forum_feed");
		// The version parameter is never empty, so the built URL already has a "?". That is why
		// every endpoint pair here and below can start with "&".
		String encoderFid = "&fid=" + fid;
		String pageStr = "&page=" + page;
		url += encoderFid+pageStr;
		// The feed score is sent only past the first page. For example, page 1 with score 500
		// gives no feed_score, while page 2 with the same score adds "&feed_score=500".
		if (feedScore > 0 && page > 1){
			String scoreStr = "&feed_score=" + feedScore;
			url += scoreStr;
		}
		return url;
	}

	public static String accountSwitchesUrl(Context context, String forumId, 
			int blog,int trending, int newpost,int feed){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/account/switches");
		url = StringHelper.join(url, "&fid=", forumId);
		// -1 means "leave this switch unchanged", so its key is omitted. Any other value,
		// including 0, is sent as given.
		if(blog != -1) {
			url = StringHelper.join(url, "&blog=", blog);
		}
		if(trending != -1) {
			url = StringHelper.join(url, "&trending=", trending);
		}
		if(newpost != -1) {
			url = StringHelper.join(url, "&new_post=", newpost);
		}
		if(feed != -1) {
			url = StringHelper.join(url, "&feed=", feed);
		}
		return url;
	}
	
	public static String suggestQueryUrl(Context context, String query){
		// Returns an empty string instead of a URL when there is no context or nothing to look up.
		if (context == null || StringUtils.isEmpty((CharSequence) query))
			return "";
		
		String hl = StringHelper.newBuilder("hl=").append(StringUtils.getLanguageCode(context)).toString();
		String q = StringHelper.newBuilder("q=").append(Uri.encode(query)).toString();
		String oe = "&oe=utf-8";
		// Goes to the external suggestion service, so none of the common app parameters are added.
		// appendParams puts "?" before the first non-empty parameter and "&" between the ones that
		// follow. Uri.encode turns a query like "a b" into "a%20b".
		return BaseUrls.appendParams("http://suggestqueries.google.com/complete/search", "output=firefox", hl, q, oe);
	}
	
	public static String recommendUrl(Context context, String fid, boolean returnForums){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/recommend");
		url = StringHelper.join(url, "&fid=", fid);
		
		// The boolean is sent as 1 or 0.
		url = StringHelper.join(url, "&return_forums=", returnForums ?1 :0);
		
		return url;
	}
	
	public static String addSubforumUrl(Context context, int fid, String sfid, String name, boolean subOnly, int push){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/sub_forum/add");
		StringBuilder builder = new StringBuilder();
		builder.append(url).append("&fid=").append(fid).append("&sfid=").append(sfid);
		builder.append("&name=").append(name).append("&sub_only=").append(subOnly ?"1" :"0");
		builder.append("&push=").append(push);
		return builder.toString();
	}
	
	public static String newSessionUrl(Context context, String fid, String isMember, String uid, String userName,  String token, String isRegister) {
	    String url = BaseUrls.buildUrlWithDefaults(context, "https://log2.tapatalk.com/new_session.php");
	    // Collects the session fields in a separate builder, each starting with "&", and appends
	    // them to the common URL at the end.
	    StringBuilder builder = new StringBuilder("");
	    builder.append("&fid=").append(fid).append("&is_member=").append(isMember);
	    // An empty or missing user id is sent as "0" rather than being dropped.
	    uid = StringUtils.isEmpty((CharSequence)uid)?"0":uid;
		builder.append("&user_id=").append(uid);
		
		if (!StringUtils.isEmpty((CharSequence)userName)) {
			builder.append("&username=").append(Uri.encode(userName));
		}
		if (!StringUtils.isEmpty((CharSequence)token)) {
			// The token argument is sent under the key "register", not "token".
			builder.append("&register=").append(token);
		}
		if (!StringUtils.isEmpty((CharSequence)isRegister)) {
			String registerStr = StringHelper.concat("&new_login=", isRegister);
			builder.append(registerStr);
		}
	    return StringHelper.newBuilder(url).append(builder.toString()).toString();
	}
	
	public static String addIntSettingUrl(Context context, String settingName, int value){
		// Unlike BaseUrls, which falls back to the application context when given null, this
		// returns an empty string when there is no context.
		if (context == null)
			return "";
		
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/settings/add");
		url = StringHelper.join(url, "&setting_name=", settingName);
		url = StringHelper.join(url, "&value=", value);
		
		return url;
	}
	
	public static String addStringSettingUrl(Context context, String settingName, String value){
		if (context == null)
			return "";
		
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/settings/add");
		url = StringHelper.join(url, "&setting_name=", settingName);
		url = StringHelper.join(url, "&value=", value);
		
		return url;
	}
	
	/**
	 * 
	 * @param context
	 * @param fid
	 * @param followUserId 被关注的用户Id
	 * @param followUserGuid 被关注的用户Guid
	 * @param followUserName 被关注的用户名
	 * @param userId
	 * @param displayName
	 * @param sendNotification
	 * @return
	 */
	public static String followUrl(Context context, String fid, String followUserId, String followUserGuid, String followUserName, int userId, String displayName, boolean sendNotification){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/follow/add");
		// The target account is added only for a non-empty id other than "0".
		if (!StringUtils.isEmpty((CharSequence) followUserGuid) && !"0".equals(followUserGuid)) {
			url = StringHelper.join(url, "&target_au_id=", followUserGuid);

			// 更新本地数据库
			try {
				// If the id does not parse as an int, the NumberFormatException is swallowed. The
				// local record is then skipped, but the URL keeps target_au_id.
				int guid = Integer.valueOf(followUserGuid);
				if (guid != 0){
					DaoManager.getInstance().addFollowingAuId(Integer.valueOf(followUserGuid));
				}
			} catch (NumberFormatException e) {}
		}
		
		if (!((StringUtils.isEmpty((CharSequence)fid) || StringUtils.isEmpty((CharSequence)followUserId)) || ("0".equals(fid) && "0".equals(followUserId)) )) {
			url = StringHelper.join(url, "&fid=", fid);
			url = StringHelper.join(url, "&uid=", followUserId);

			// 更新本地数据库
			try {
				if (Integer.valueOf(fid) != 0){
					UserBean userBean = new UserBean();
					// If fid parses but followUserId does not, the exception skips
					// addFollowingUser, so no partial record is stored.
					userBean.setFid(Integer.valueOf(fid));
					userBean.setFuid(Integer.valueOf(followUserId));
					DaoManager.getInstance().addFollowingUser(userBean);
				}
			} catch (NumberFormatException e) {}
		}
		
		if(followUserName != null && followUserName.trim().length()>0){
			url = StringHelper.join(url, "&display_name=", Uri.encode(followUserName));
		}
		
		if(userId != 0){
			url = StringHelper.join(url, "&my_uid=" , userId);
		}
		
		if(displayName != null && displayName.trim().length()>0){
			url = StringHelper.join(url, "&my_display_name=", Uri.encode(displayName));
		}
		
		// sendNotification is sent as channel=1 or channel=0.
		url = StringHelper.builderWith(url, "&channel=").append(sendNotification ?"1" :"0").toString();
		 
		return url;
	}
	
	public static String muteSubforumUrl(Context context, int fid, String sfid) {
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/mute_subforum");
		
		// sfid is sent only when fid is a valid id, so an invalid fid drops both parameters.
		if (!StringUtils.isInvalidId(fid)) {
			if (!StringUtils.isInvalidId(fid)) {
				url = StringHelper.join(url, "&fid=", fid);
			}
			
			if (!StringUtils.isEmpty((CharSequence)sfid)) {
				url = StringHelper.join(url, "&sfid=", sfid);
			}
		}
		
		return url;
	}
	
	public static String unmuteSubforumUrl(Context context, int fid, String sfid) {
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/unmute_subforum");
		
		// Same rule as muteSubforumUrl: sfid depends on fid being valid.
		if (!StringUtils.isInvalidId(fid)) {
			if (!StringUtils.isInvalidId(fid)) {
				url = StringHelper.join(url, "&fid=", fid);
			}
			
			if (!StringUtils.isEmpty((CharSequence)sfid)) {
				url = StringHelper.join(url, "&sfid=", sfid);
			}
		}
		
		return url;
	}
	
	public static String unfollowUrl(Context context, String fid, String uid, String targetAuId){
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/follow/remove");
		// Unlike followUrl, any non-empty targetAuId is sent here, "0" included. Only the local
		// removal is limited to non-zero ids.
		if (!StringUtils.isEmpty((CharSequence)targetAuId)) {
			url = StringHelper.join(url, "&target_au_id=", targetAuId);
			// 更新本地数据库
			try {
				int id = Integer.valueOf(targetAuId);
				if (id != 0){
					DaoManager.getInstance().removeFollowingAuId(Integer.valueOf(targetAuId));
				}
			} catch (NumberFormatException e) {}
		}
		
		// Needs both fid and uid to be non-empty. A "0" pair is still sent, and only the local
		// removal is skipped.
		if (!(StringUtils.isEmpty((CharSequence)fid) || StringUtils.isEmpty((CharSequence)uid))) {
			url = StringHelper.join(url, "&fid=", fid, "&uid=", uid);
			// 更新本地数据库
			try {
				if (Integer.valueOf(fid) != 0){
					UserBean userBean = new UserBean();
					userBean.setFid(Integer.valueOf(fid));
					userBean.setFuid(Integer.valueOf(uid));
					DaoManager.getInstance().removeFollowingUser(userBean);
				}
			} catch (NumberFormatException e) {}
		}
		return url;
	}
	
	public static String userInfoUrl(Context context ,int fuid, boolean source, 
			boolean filterFid, boolean filterOldCard,boolean filterUserCard, boolean shareMyCard){
		// The user id goes in the path, not in the query.
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/user/info/" + String.valueOf(fuid));
		
		StringBuilder addParam = new StringBuilder("");
		// Each flag adds a fixed group of "=1" switches. config is added only when source and
		// shareMyCard are both true.
		if (source){
			addParam.append("&accounts=1").append("&accounts_order=1").append("&sub_forums=1");
			 if(shareMyCard){
				 addParam.append("&config=1");
			 }
		}
		if (filterFid){
			addParam.append("&profile=1");
			addParam.append("&settings=1");
		}
		if (filterOldCard){
			addParam.append("&tags=1");
		}
		if (filterUserCard){
			addParam.append("&social=1");
		}
		url += addParam.toString();
		
		return url;
	}
	
	/**
	 * 
	 * @param context
	 * @param targetAuId 被举报的用户Id
	 * @param option 举报选项，为空时不拼接
	 * @return
	 */
	public static String reportUrl(Context context, String targetAuId, String option) {
		int auId = UserSession.getInstance().getAuId();
		String token = UserSession.getInstance().getToken();
		
		// The base already carries "?au_id=...". BaseUrls.appendParam sees the "?" and joins the
		// common parameters with "&". option is included only when non-empty.
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/feedback/report?au_id=" + auId +  "&token=" +token + "&target_au_id=" + targetAuId
				+ (StringUtils.isEmpty((CharSequence)option) ? "" : StringHelper.concat("&option=", option)));
		
		return url;
	}
	
	public static String promoteUserUrl(Context context, String roomId, String targetAuId) {
		int auId = UserSession.getInstance().getAuId();
		String token = UserSession.getInstance().getToken();
		// Builds on the same pattern as reportUrl: the session id and token go in the base before
		// the common parameters are appended.
		return BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/firebase/promote_user?au_id=" + auId + "&token=" + token + "&room_id=" + roomId + "&target_au_id=" + targetAuId);
	}
	
	public static String usersInfoUrl(Context context, String targetAuIds) {
		int auId = UserSession.getInstance().getAuId();

		if (targetAuIds != null) {
			// Strips at most one leading and one trailing comma. For example, ",12,34," becomes
			// "12,34".
			targetAuIds = targetAuIds.replaceAll("^,", "");
			targetAuIds = targetAuIds.replaceAll(",$", "");
		}

		String url = "https://apis.tapatalk.com/api/users/info?au_id=" + auId + "&token=" + UserSession.getInstance().getToken()
				+ "&target_au_ids=" + targetAuIds;
		url = BaseUrls.buildUrlWithDefaults(context, url);
		return url;
	}
	
	public static String listRoomUrl(Context context, String roomId) {
		String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/firebase/list_room");
		
		if (!StringUtils.isEmpty((CharSequence)roomId)) {
			url = StringHelper.join(url, "&room_id=", roomId);
		}
		
		return url;
	}
	
	public static String markRoomReadUrl(Context context, String roomId) {
		// The room id is placed after the session fields in the base. The common parameters follow
		// with "&".
		String url = "https://apis.tapatalk.com/api/firebase/mark_room_read?au_id=" + UserSession.getInstance().getAuId() + "&token=" + UserSession.getInstance().getToken()
				+ "&room_id=" + roomId;
		url = BaseUrls.buildUrlWithDefaults(context, url);
		return url;
	}
	
	/**
	 * Type codes for updateRoomUrl. They are private, so callers pass the matching int values 0 to
	 * 11.
	 */
	private static final int NAME = 0, LOGO = 1, DESC = 2, PUBLIC = 3, CLEAR_ROOM = 4, DISABLE_CHAT = 5, DISASSOCIATE_ROOM = 6,
			HIDE = 7, INVITE = 8, PRIVATE_ON = 9, PRIVATE_OFF = 10, CHAT_OPTION = 11;
	/**
	 * Takes no context and does not call BaseUrls. The URL carries only au_id, token, room_id and,
	 * for a known type, one setting. An unknown type returns the URL without any setting.
	 */
	public static String updateRoomUrl(String roomId, int type, Object value) {
		int auId = UserSession.getInstance().getAuId();
		String token = UserSession.getInstance().getToken();
		String url = "https://apis.tapatalk.com/api/firebase/update_room?au_id=" + auId + "&token=" + token + "&room_id="
				+ roomId;
		switch (type) {
		case NAME:
			// Names and descriptions go through Uri.encode. The other values are appended through
			// their string form.
			url = StringHelper.newBuilder(url).append("&name=").append(Uri.encode(String.valueOf(value))).toString();
			break;
			
		case LOGO:
			url = StringHelper.newBuilder(url).append("&logo=").append(value).toString();
			break;

		case DESC:
			url = StringHelper.newBuilder(url).append("&description=").append(Uri.encode(String.valueOf(value))).toString();
			break;

		case PUBLIC:
			url = StringHelper.newBuilder(url).append("&public=").append(value).toString();
			break;

		case CLEAR_ROOM:
			// For this type the value must be a Boolean. Any other object fails the cast, and null
			// fails on unboxing.
			url = url + "&clear_room=" + (((Boolean) value).booleanValue() ? "1" : "0");
			break;

		case DISABLE_CHAT:
			url = StringHelper.newBuilder(url).append("&disable_room=").append(value).toString();
			break;

		case DISASSOCIATE_ROOM:
			url = StringHelper.newBuilder(url).append("&disassociate_room=").append(value).toString();
			break;

		case HIDE:
			url = StringHelper.newBuilder(url).append("&hide=").append(value).toString();
			break;

		case INVITE:
			url = StringHelper.newBuilder(url).append("&invite=").append(value).toString();
			break;

		case PRIVATE_ON:
			// The PRIVATE_ON and PRIVATE_OFF types ignore value and send a fixed 1 or 0.
			url = StringHelper.newBuilder(url).append("&private=1").toString();
			break;

		case PRIVATE_OFF:
			url = StringHelper.newBuilder(url).append("&private=0").toString();
			break;
		case CHAT_OPTION:
			url = StringHelper.newBuilder(url).append("&chat_option=").append(value).toString();
			break;
		}
		return url;
	}
	
	/**
	 * 
	 * @param context
	 * @param roomId
	 * @param targetAuIds 被邀请的用户Id
	 * @return
	 */
	public static String inviteUsersUrl(Context context, String roomId, String targetAuIds) {
		int auId = UserSession.getInstance().getAuId();
		// The invitees are sent under invitee_ids, in whatever format the caller passes.
		String url = "https://apis.tapatalk.com/api/firebase/invite_users?au_id=" + auId + "&token=" + UserSession.getInstance().getToken()
				+ "&room_id=" + roomId + "&invitee_ids=" + targetAuIds;
		url = BaseUrls.buildUrlWithDefaults(context, url);
		return url;
	}
	
    public static String searchLogUrl(Context context, String fid, String tid, int handle, int minNum, String lastReply, boolean delete) {
        if (context == null) return "";
        // buildUrlBasic adds the au_id but no token and no app key. Like the setting methods, this
        // returns an empty string for a null context.
        String url = BaseUrls.buildUrlBasic(context, "http://search-log.tapatalk.com/LogTopic.php");
        if (!StringUtils.isEmpty((CharSequence) fid)) {
            url = StringHelper.join(url, "&fid=", fid);
        }
        if (!StringUtils.isEmpty((CharSequence) tid)) {
            url = StringHelper.join(url, "&tid=", tid);
        }
        // A negative read position is sent as 0. For example, -3 gives last_read=0.
        if (handle<0){
        	handle=0;
        }
        url = StringHelper.join(url, "&last_read=", handle);
        url = StringHelper.join(url, "&total_post_num=", minNum);
        if (!StringUtils.isEmpty((CharSequence) lastReply)) {
            url = StringHelper.join(url, "&time_stamp=", lastReply);
        }
        if (delete) {
            url = StringHelper.concat(url, "&deleted=1");
        }
        // type=1 is added to every search-log URL, after the optional deleted flag.
        url = StringHelper.concat(url, "&type=1");


        return url;
    }
    
    public static String topicInfoUrl(Context context, int fid, String tid) {
    	// UrlBuilder keeps its defaults of user id, token and app key all included. Each addParam
    	// call adds "&", the key, "=" and the encoded value, so fid 12 becomes "&fid=12". These
    	// pairs come after the common parameters in build().
    	BaseUrls.UrlBuilder urlBuilder = new BaseUrls.UrlBuilder(context);
    	urlBuilder.setBaseUrl("https://apis.tapatalk.com/api/topic_info");
    	urlBuilder.addParam("fid", fid);
    	urlBuilder.addParam("tid", tid);
    	return urlBuilder.build();
   }
    
    public static String listRoomUsersUrl(Context context, String roomId, int page, int perPage, boolean showWithProfile) {
    	String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/firebase/list_room_user");
    	
    	url = StringHelper.join(url, "&room_id=", roomId);
    	
    	// -1 leaves out paging, so the server's defaults apply.
    	if (page != -1) {
    		url = StringHelper.join(url, "&page=", page);
    	}
    	
    	if (perPage != -1) {
    		url = StringHelper.join(url, "&perpage=", perPage);
    	}
    	
    	// The flag is sent under the key mod_only.
    	if (showWithProfile) {
    		url = StringHelper.join(url, "&mod_only=", 1);
    	}
    	
    	return url;
    }

    public static String notificationTabsReadUrl(Context context, String sync_feed_id){
        String url = BaseUrls.buildUrlWithDefaults(context, "https://apis.tapatalk.com/api/notification/tabs/read");
        url = StringHelper.join(url, "&feed_id=", sync_feed_id);
		return url;
    }

    @Deprecated
	public static String banUserUrl(Context context, String roomId, String targetAuId, boolean removeMessage, boolean banCurrentTopic) {
		int auId = UserSession.getInstance().getAuId();
		String token = UserSession.getInstance().getToken();

		// Puts the session fields, room and target into the base with a "?". The optional flags
		// and the common parameters are then added after them.
		String url = StringHelper.join(new StringBuilder().append("https://apis.tapatalk.com/api/firebase/ban_user?au_id=").append(auId)
				.append("&token=").append(token).append("&room_id="), roomId, "&target_au_id=", targetAuId);

		// Each flag is sent only when true, as a fixed "=1" pair.
		if (removeMessage) {
			url = StringHelper.concat(url, "&del_msg=1");
		}

		if (banCurrentTopic) {
			url = StringHelper.concat(url, "&ban_ttid=1");
		}

		boolean appendMessageId = StringUtils.hasText(null);
		if (appendMessageId) {
			String tid = null;
			url = StringHelper.join(url, "&message_id=", tid);
		}

		// The common parameters are added last, after all endpoint fields.
		url = BaseUrls.buildUrlWithDefaults(context, url);
		return url;
	}

	/**
	 * 构建统计专用的链接
	 * @param fid
	 * @param uid
	 * @param username
	 * @return
	 */
    public static String shareLogUrl(Context context, String fid, String uid, String username) {
    	String url = BaseUrls.buildUrlWithDefaults(context, "https://log2.tapatalk.com/common.php");
    	// Builds the log fields in their own builder, starting empty, and appends them all at once
    	// after the common parameters.
    	StringBuilder builder = StringHelper.newBuilder("").append("&forum_id=").append(fid);
    	// A missing uid is sent as "0", as in newSessionUrl.
    	uid = StringUtils.isEmpty((CharSequence)uid)?"0":uid;
    	builder.append("&uid=").append(uid);
        if (!StringUtils.isEmpty((CharSequence)username)) {
        	builder.append("&username=").append(username);
        }
    	// The action value is fixed for every call.
    	url += builder.append("&action=share-android").toString();
        return url;
    }
	
}
