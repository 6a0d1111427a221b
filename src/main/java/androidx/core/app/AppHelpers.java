package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.widget.ImageView;

import app.base.BaseActivity;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;

import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.directory.follow.FollowDataManager;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.link.LinkNavigator;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.MimeUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.request.BaseUrls;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's grab-bag of static helpers: sizes, times and counts as text, text checks, cache
 * keys, network state, forum chat room ids, feed item parsing and a few screen starters. Where
 * another class of the app holds the behaviour, the member hands over to it.
 */
public class AppHelpers {

    /** Prefix of a forum's group chat room id; the forum id follows. */
    private static final String FORUM_ROOM_PREFIX = "forum-group-chat-";
    /** Feed items older than this are left out. */
    private static final long FEED_ITEM_MAX_AGE_SECONDS = 30L * 24 * 60 * 60;

    // ---- sizes

    /** dp to px. */
    public static int dpToPx(Context context, float dp) {
        return StringUtils.dpToPx(context, dp);
    }

    /** Screen width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        return StringUtils.getScreenSize(context);
    }

    /** Full display width and height in pixels, system bars included. */
    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    // ---- times (seconds since the epoch; int values widen to these) and counts as text

    /** Short relative time, e.g. "5 min. ago". */
    public static String formatRelativeTime(Context context, long seconds) {
        return DateUtils.getRelativeTimeSpanString(seconds * 1000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** Date and time. */
    public static String formatDateTime(Context context, long seconds) {
        return DateUtils.formatDateTime(context, seconds * 1000L,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** Time of a chat message: the clock time today, else the date and time. */
    public static String formatChatTime(Context context, int seconds) {
        long millis = seconds * 1000L;
        int flags = DateUtils.isToday(millis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /** True for a feed item whose time is unset or older than a month. */
    public static boolean isFeedItemTooOld(int seconds) {
        return isFeedItemTooOld((long) seconds);
    }

    public static boolean isFeedItemTooOld(long seconds) {
        return seconds <= 0 || System.currentTimeMillis() / 1000L - seconds > FEED_ITEM_MAX_AGE_SECONDS;
    }

    /** A count in short form: 999, 1.2K, 3.4M. */
    public static String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        if (count < 1000000) return trimZero(count / 1000f) + "K";
        return trimZero(count / 1000000f) + "M";
    }

    private static String trimZero(float value) {
        String text = String.format(Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** A file size in bytes as text. */
    public static String formatFileSize(long bytes) {
        return StringUtils.formatFileSize(String.valueOf(bytes));
    }

    // ---- text checks

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** Blank: null or only white space. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** A result number, -1 when there is none. */
    public static int toIntOrMinusOne(Integer value) {
        return value == null ? -1 : value;
    }

    /** Text as the forum's request takes it: UTF-8 bytes. */
    public static byte[] toBytes(String text) {
        return StringUtils.toBytes(text);
    }

    // ---- cache keys and files

    /** The cache file of a key. */
    public static String getCacheFilePath(String key) {
        return CacheManager.getCachePath(TapatalkApp.getInstance().getApplicationContext()) + "/" + key;
    }

    /** The cache file of a key made of two parts. */
    public static String getCacheFilePath(String first, String second) {
        return getCacheFilePath(first + second);
    }

    /** Drops a cached file. */
    public static void deleteCache(Context context, String path) {
        CacheManager.deleteCache(path);
    }

    /** Stores a forum list in a cache file. */
    public static void writeForumListCache(ArrayList<TapatalkForum> forums, String path) {
        CacheManager.write(path, forums);
    }

    /** A forum list from a cache file, null when there is none. */
    @SuppressWarnings("unchecked")
    public static ArrayList<TapatalkForum> readForumListCache(String path) {
        Object object = CacheManager.read(path);
        return object instanceof ArrayList ? (ArrayList<TapatalkForum>) object : null;
    }

    /** The MIME type of a file by its name, e.g. "image/gif". */
    public static String getMimeType(String path) {
        if (path == null) return null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(" ", "%20"));
        if (TextUtils.isEmpty(extension) && path.lastIndexOf('.') >= 0) {
            extension = path.substring(path.lastIndexOf('.') + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /** The MIME type of an image file by its first bytes (cached images have no extension), else by its name. */
    public static String getMimeType(File file) {
        try (InputStream in = new FileInputStream(file)) {
            String type = MimeUtils.detectMimeType(in);
            if (type != null) return type;
        } catch (IOException e) {
            // unreadable: fall back to the name
        }
        return getMimeType(file.getPath());
    }

    /** Copies a file; false when it failed. */
    public static boolean copyFile(File from, File to) {
        return StringUtils.copyFile(to.getPath(), from.getPath());
    }

    /** The file icon of an attachment. */
    public static void setFileIcon(ImageView icon, String fileName) {
        icon.setImageResource(ThemeUtil.pickByTheme(icon.getContext(), R.drawable.asfileicon, R.drawable.asfileicon_dark));
    }

    // ---- preferences

    /** The preferences the settings are kept in. */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceUtil.getPreferences(context);
    }

    /** Forgets a removed forum's push settings. */
    public static void removePushSettings(Context context, int forumId) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(forumId + "pushsetting_")) editor.remove(key);
        }
        editor.apply();
    }

    /** Stores a forum's config and when it was read. */
    public static void saveForumConfig(Context context, ForumConfig config, long timeMillis) {
        CacheManager.write(CacheManager.getCachePath(context) + "/forum_config_" + config.getForumId(), config);
        getPreferences(context).edit().putLong("forum_config_time_" + config.getForumId(), timeMillis).apply();
    }

    // ---- network

    /** Whether a network connection is up. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The type of the active connection (ConnectivityManager.TYPE_WIFI is 1), -1 when offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** The user agent for the forum's pages and uploads. */
    public static String getUserAgent(Context context, ForumStatus forumStatus) {
        String agent = WebSettings.getDefaultUserAgent(context);
        if (ThemeSettings.getUserAgentMode(context).equals("0") && forumStatus != null && forumStatus.isAgent()) {
            agent += " BYO-4/";
        } else {
            agent += " ";
        }
        return agent + StringUtils.getAppVersion(context);
    }

    // ---- forums

    /** Keeps the forum's state when its screen goes away. */
    public static void saveForumStatus(Activity activity, ForumStatus forumStatus) {
        ForumStatusManager.getInstance().save(forumStatus);
    }

    /** Whether the user already follows the account with this id. */
    public static boolean isFollowingAuid(Context context, int auid) {
        return FollowDataManager.isFollowingAuid(auid);
    }

    /** Whether the user is in the forum of this forum id or forum chat room id. */
    public static boolean isInForum(Context context, String forumOrRoomId) {
        int forumId = isForumRoomId(forumOrRoomId) ? getForumIdOfRoom(forumOrRoomId) : StringUtils.toInt(forumOrRoomId);
        return forumId > 0 && new ForumManager().isFavorite(context, forumId);
    }

    /** Whether the user already follows this forum user, who then needs no invite. */
    public static boolean isFollowingForumUser(Context context, ForumStatus forumStatus, int fuid) {
        return FollowDataManager.isFollowingUser(forumStatus.getId(), StringUtils.toInt(forumStatus.getUserId()), fuid);
    }

    /** Keeps the followed users, grouped by forum id (0 for the app's own accounts). */
    public static void saveFollowingUsers(Context context, SparseArray<ArrayList<UserBean>> users) {
        String username = UserSession.getInstance().getUsername();
        for (int i = 0; i < users.size(); i++) {
            ArrayList<UserBean> list = users.valueAt(i);
            if (list == null) continue;
            for (UserBean user : list) {
                FollowDataManager.saveFollowing(users.keyAt(i), username, user);
            }
        }
    }

    /** Whether two forum lists hold the same forums in the same order. */
    public static boolean isSameForumList(ArrayList<TapatalkForum> forums, ArrayList<?> others) {
        if (forums == null || others == null) return forums == others;
        if (forums.size() != others.size()) return false;
        for (int i = 0; i < forums.size(); i++) {
            Object other = others.get(i);
            if (!(other instanceof TapatalkForum)
                    || !String.valueOf(forums.get(i).getId()).equals(String.valueOf(((TapatalkForum) other).getId()))) {
                return false;
            }
        }
        return true;
    }

    // ---- forum chat rooms

    /** The group chat room id of a forum. */
    public static String getForumRoomId(String forumId) {
        return FORUM_ROOM_PREFIX + forumId;
    }

    /** Whether the room id is a forum's group chat room. */
    public static boolean isForumRoomId(String roomId) {
        return roomId != null && roomId.startsWith(FORUM_ROOM_PREFIX);
    }

    /** The forum id of a forum chat room id, 0 when it has none. */
    public static int getForumIdOfRoom(String roomId) {
        return isForumRoomId(roomId) ? StringUtils.toInt(roomId.substring(FORUM_ROOM_PREFIX.length())) : 0;
    }

    /** Whether the signed-in user created the room. */
    public static boolean isCreatedByMe(BThread thread) {
        return thread != null && thread.getCreatorEntityId() != null
                && thread.getCreatorEntityId().equals(String.valueOf(UserSession.getInstance().getUserId()));
    }

    /** Whether the room is a forum's group chat room. */
    public static boolean isForumRoom(BThread thread) {
        return thread != null && isForumRoomId(thread.getEntityID());
    }

    /** Whether the room is a group the members were invited to. */
    public static boolean isInviteGroup(BThread thread) {
        return thread != null && "invitegroup".equals(thread.getType());
    }

    /** Whether the room is a one-to-one chat. */
    public static boolean isOneToOne(BThread thread) {
        return thread != null && "1to1".equals(thread.getType());
    }

    /** Whether the room's messages are kept from sharing: the private rooms. */
    public static boolean isPrivateRoom(BThread thread) {
        return isOneToOne(thread) || isInviteGroup(thread);
    }

    /** The stored members of the room with this id; empty when the room is not stored. */
    public static List<BUser> getRoomUsers(String roomId) {
        BThread thread = DaoCore.fetchEntity(BThread.class, roomId);
        return thread == null ? new ArrayList<BUser>() : thread.getUsers();
    }

    // ---- parsing

    /** A topic of the directory's feeds. */
    public static Topic createTopic(Context context, JSONObject object) {
        return Topic.createTopicBean(context, object);
    }

    /** A topic of a forum's answer. */
    public static Topic createTopic(HashMap map, Context context, ForumStatus forumStatus) {
        return Topic.createTopicBean(map, context, forumStatus);
    }

    public static Topic createTopic(HashMap map, Object unused, Context context, ForumStatus forumStatus) {
        return Topic.createTopicBean(map, context, forumStatus);
    }

    /** A blog post of the directory's feeds; null gives null. */
    public static BlogListItem createBlogItem(JSONObject object) {
        if (object == null) return null;
        JsonConfigReader reader = new JsonConfigReader(object);
        BlogListItem blog = new BlogListItem();
        blog.setBlogId(reader.getString("blog_id", reader.getString("id", "")));
        blog.setBlogTitle(reader.getString("blog_title", reader.getString("title", "")));
        blog.setContent(reader.getString("content", ""));
        blog.setContentPreview(reader.getString("short_content", reader.getString("preview", "")));
        blog.setPreviewImage(reader.getString("preview_image", reader.getString("image", "")));
        blog.setTimeStamp(reader.getString("timestamp", ""));
        blog.setDateline(reader.getLong("dateline", 0L));
        blog.setAvatar(reader.getString("avatar", reader.getString("icon_url", "")));
        blog.setUserId(reader.getString("user_id", reader.getString("author_id", "")));
        blog.setUserName(reader.getString("username", reader.getString("author_name", "")));
        blog.setAuid(reader.getInt("au_id", 0));
        blog.setTtUserName(reader.getString("tt_username", ""));
        blog.setTtUserAvatar(reader.getString("tt_avatar", ""));
        blog.setTapatalkForumId(reader.getString("fid", ""));
        blog.setForumName(reader.getString("fname", ""));
        blog.setForumLogo(reader.getString("flogo", ""));
        blog.setCmsUrl(reader.getString("cms_url", ""));
        blog.setSharedLink(reader.getString("url", ""));
        blog.setFeedType(reader.getString("feed_type", ""));
        blog.setTag(reader.getString("tag", ""));
        blog.setTagDisplay(reader.getString("tag_display", ""));
        // The card a list shows it as, as for a topic: with its image (101) or text only (103).
        blog.setCardType(StringUtils.isEmpty(blog.getPreviewImage()) ? 103 : 101);
        return blog;
    }

    /**
     * A subforum of a forum's tree answer, at a level under a parent; it and all its children
     * are added to the list.
     */
    public static Subforum createSubforum(HashMap map, ForumStatus forumStatus, int level, String parentId,
                             ArrayList<Subforum> all) {
        Subforum subforum = new Subforum();
        subforum.setTapatalkForumId(forumStatus.getForumId());
        subforum.setSubforumId(String.valueOf(map.get("forum_id")));
        subforum.setName(text(map.get("forum_name")));
        subforum.setDescription(text(map.get("description")));
        subforum.setLogoUrl(text(map.get("logo_url")));
        subforum.setUrl(text(map.get("url")));
        subforum.setParentForumId(parentId);
        subforum.setLevel(level);
        subforum.setIsSubOnly(Boolean.TRUE.equals(map.get("sub_only")));
        subforum.setIsProtected(Boolean.TRUE.equals(map.get("is_protected")));
        subforum.setCanSubscribe(Boolean.TRUE.equals(map.get("can_subscribe")));
        subforum.setSubscribe(Boolean.TRUE.equals(map.get("is_subscribed")));
        subforum.setIsLink(map.get("url") != null && text(map.get("url")).length() > 0);
        all.add(subforum);
        Object children = map.get("child");
        boolean hasChild = children instanceof Object[] && ((Object[]) children).length > 0;
        subforum.setHasChild(hasChild);
        if (hasChild) {
            for (Object child : (Object[]) children) {
                if (child instanceof HashMap) {
                    createSubforum((HashMap) child, forumStatus, level + 1, subforum.getSubforumId(), all);
                }
            }
        }
        return subforum;
    }

    /** A text value of a forum's answer: bytes as UTF-8, "" for none. */
    private static String text(Object value) {
        if (value instanceof byte[]) return StringUtils.fromBytes((byte[]) value, "");
        return value == null ? "" : value.toString();
    }

    // ---- profiles and sharing

    /** Whether a chat can be started with the profile's user. */
    public static boolean canChat(ProfilesCheckFollowBean followBean) {
        return followBean.isTid() && followBean.isCanChat();
    }

    /** Opens a chat with the account of the forum user, the one the follow check names. */
    public static void openChat(Activity activity, ForumStatus forumStatus, com.syledor.tapatalkpro.bean.ForumUser forumUser,
            ProfilesCheckFollowBean followBean, String userName) {
        com.syledor.tapatalkpro.chat.TapaTalkToChatBean bean = new com.syledor.tapatalkpro.chat.TapaTalkToChatBean(
                false, forumUser.getIconUrl(), userName, userName, followBean.getTarget_au_id(), false);
        bean.setForumStatus(forumStatus);
        com.syledor.tapatalkpro.chat.ChatManager.getInstance().openChatRoom(activity, bean);
    }

    /** Opens the app profile of an account (the name is shown once the profile loads). */
    public static void openAppProfile(BaseActivity activity, int auid, String userName) {
        PublicProfilesActivity.start(activity, String.valueOf(auid), activity.getClass().getSimpleName());
    }

    /** Opens a forum user's profile. */
    public static void openForumProfile(BaseActivity activity, ForumStatus forumStatus, int userId, String userName) {
        new OpenForumProfileBuilder(activity, forumStatus.getId()).setUserId(userId).setUserName(userName).launch();
    }

    /** Opens the url in the browser. */
    public static void openUrl(Activity activity, String url) {
        LinkNavigator.openUrl(activity, url);
    }

    /** Shares a photo's link. */
    public static void sharePhotoLink(Activity activity, String thumbUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isEmpty(url) ? thumbUrl : url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** Asks the server to send the account's confirmation email again. */
    public static void resendConfirmationEmail(Activity activity) {
        String url = BaseUrls.buildUrlWithDefaults(activity, "http://apis.forumapp.example/au_resend_confirm_email");
        com.syledor.tapatalkpro.api.ForumOpener.fetchRemote(activity, url, (com.syledor.tapatalkpro.api.ForumOpener.ForumCallback) null);
    }

    // ---- private messages and conversations

    /** A conversation from a get_conversation response. */
    public static Conversation createConversation(HashMap map) {
        return Conversation.fromMap(map);
    }

    /** The inbox rows of a get_conversations response. */
    public static ArrayList<CachedMessage> createMessageList(EngineResponse response, TapatalkForum forum) {
        return Conversation.createMessageList(response, forum);
    }

    /** Starts a conversation with the named forum user. */
    public static void startConversation(Activity activity, String userName, String avatarUrl, ForumStatus forumStatus) {
        startConversation(activity, forumUser(userName, avatarUrl), forumStatus);
    }

    /** Writes a private message to the named forum user. */
    public static void startPrivateMessage(Activity activity, ForumStatus forumStatus, String userName, String avatarUrl) {
        startPrivateMessage(activity, forumStatus, forumUser(userName, avatarUrl));
    }

    /** Starts a conversation with the user. */
    public static void startConversation(Activity activity, UserBean user, ForumStatus forumStatus, int trackValue) {
        CreateMessageActivity.startConversation(activity, forumStatus.getId(), user, trackValue);
    }

    /** Writes a private message to the user. */
    public static void startPrivateMessage(Activity activity, ForumStatus forumStatus, UserBean user, int trackValue) {
        CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), user, trackValue);
    }

    /** Starts a conversation with the user. */
    public static void startConversation(Activity activity, UserBean user, ForumStatus forumStatus) {
        CreateMessageActivity.startConversation(activity, forumStatus.getId(), user, null);
    }

    /** Writes a private message to the user. */
    public static void startPrivateMessage(Activity activity, ForumStatus forumStatus, UserBean user) {
        CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), user, null);
    }

    private static UserBean forumUser(String userName, String avatarUrl) {
        UserBean user = new UserBean();
        user.setForumUsername(userName);
        user.setForumAvatarUrl(avatarUrl);
        return user;
    }
}
