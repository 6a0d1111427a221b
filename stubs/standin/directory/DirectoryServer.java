// Stand-in for the directory server: a loopback HTTP server answering the account (sign-in,
// sign-up with the onboarding choices, name and email checks, password, email), forum join, leave
// and order, subforum follow and mute, topic subscription, the user's forum posts, history, photos and files, follow,
// public profile, block and report, forum list and search, feed, trending and its search,
// notification (also by forum), push setting, tag, chat room (its side in the chat database is
// ChatServer's), upload, ad configuration and group
// (create, settings, delete) paths the app calls, over in-memory state; the forum site's CMS
// requests that reach it are answered by the forum server.
package standin.directory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandinHttp;
import standin.forum.ForumServer;

/**
 * Answers by path only (the host the app names is ignored), so any directory host the app is
 * pointed at this server reaches the same handlers. Replies are JSON in the directory's shape
 * {@code {"status", "code", "description", "data"}} (an error's text also under "detail"),
 * except the feed and trending-search lists, which the app reads at the top level. A request is
 * made as the user its au_id and token parameters name. The forum site's CMS requests
 * ({@code index.php?tapatalk=}), which the app's client sends to the directory host too, get the
 * forum server's CMS answers.
 */
public class DirectoryServer {

    /** The directory id of the one forum this directory lists. */
    static final int FORUM_ID = 1;

    /** The interest tag the forum is filed under; a search for it finds the forum. */
    static final String FORUM_TAG = "technology";

    static class Account {
        int auId;
        String username;
        String email;
        String password;
        String deviceId;
        String token;
        String avatar = "";
        /** Whether the email was confirmed; the seeded accounts' are. */
        boolean confirmed;
        long created = System.currentTimeMillis() / 1000;
        final Set<Integer> following = new LinkedHashSet<>();
        final Set<Integer> tags = new LinkedHashSet<>();
        final Set<Integer> forums = new LinkedHashSet<>();
        /** Push flags per forum id (all, pm, sub, thank, quote, tag, newtopic, blog, blog_sub). */
        final Map<String, Map<String, Integer>> push = new LinkedHashMap<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();
        /** The au_ids this user blocked (setting "block"; a negative value unblocks). */
        final Set<Integer> blocked = new LinkedHashSet<>();
        /** The reports made about this user ("reporter: option"). */
        final List<String> reports = new ArrayList<>();
        /** The account on each forum joined as the app sent it (uid, username, display_name, status). */
        final Map<Integer, Map<String, Object>> forumAccounts = new LinkedHashMap<>();
        /** The order of the joined forums as the app last sent it ("fid:position,...|"). */
        String order = "";
        /** The photos this user deleted from their photo list (photo_id). */
        final Set<String> deletedPhotos = new LinkedHashSet<>();
        /** The subforums followed on each joined forum: by forum id, each by sfid (sfid, name, sub_only). */
        final Map<Integer, Map<String, Map<String, Object>>> subforums = new LinkedHashMap<>();
        /** The subforums muted on each forum, by forum id. */
        final Map<Integer, Set<String>> muted = new LinkedHashMap<>();
        /** The topics subscribed to on each forum as the app mirrors them (sub_topic), by forum id. */
        final Map<Integer, Set<String>> subTopics = new LinkedHashMap<>();
    }

    static class Room {
        String id;
        String type = "group";
        String name;
        String description;
        String logo = "";
        int ownerId;
        final Set<Integer> members = new LinkedHashSet<>();
        /** The images posted in this room, oldest first (url, thumbnail, time). */
        final List<Map<String, Object>> images = new ArrayList<>();
        /** Ids of the messages deleted or recalled in this room. */
        final Set<String> deletedMessages = new LinkedHashSet<>();
        /** When the room was made (seconds); a member has read it up to then. */
        final long created = System.currentTimeMillis() / 1000;
        /** The last message (text, author au_id, time in seconds, id), empty when there is none. */
        String lastText = "";
        int lastUid;
        long lastTime;
        String lastId;
        /** When (seconds) the owner last cleared the room's messages; 0 never. */
        long clearTime;
        /** The members the owner removed; they can't join again. */
        final Set<Integer> banned = new LinkedHashSet<>();
        /** Up to when (seconds) each member has read the room; without an entry, up to its making. */
        final Map<Integer, Long> readTimes = new LinkedHashMap<>();
        /** Members' hide setting for the room (0 shown). */
        final Map<Integer, Integer> hides = new LinkedHashMap<>();
    }

    /** A group a user created; it is served by the forum server under its own path. */
    static class Group {
        int id;
        int ownerId;
        String name;
        String handle;
        String color = "";
        String cover = "";
        String logo = "";
        String description = "";
        String welcomeMessage = "";
        boolean welcomeMessageEnabled = true;
        boolean approve;
        boolean memberOnly;
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private int nextGroupId = 1001;
    private final Map<Integer, String> tagNames = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final ChatServer chat = new ChatServer(this, rooms);
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileTypes = new LinkedHashMap<>();
    /** Invitation emails sent ("sender -> address"). */
    private final List<String> invitations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final ForumServer forumServer;
    private String forumUrl;
    private HttpServer server;
    private String baseUrl;
    private int nextNotification = 1;

    /**
     * @param forumServer the forum this directory lists, feeds and searches; null for an empty
     *                    directory
     */
    public DirectoryServer(ForumServer forumServer) {
        this.forumServer = forumServer;
        seed();
    }

    /** Starts on a free loopback port and returns the base url (http://127.0.0.1:PORT). */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Sets the address listed for the forum (the forum server's url once it runs). */
    public synchronized void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    /** Two accounts matching the forum's seed users ("admin" and "demo"; password = name). */
    private void seed() {
        String[] tags = {"technology", "games", "sports", "music", "travel"};
        for (int i = 0; i < tags.length; i++) {
            tagNames.put(i + 1, tags[i]);
        }
        Account admin = addAccount("admin", "admin@127.0.0.1", "admin");
        Account demo = addAccount("demo", "demo@127.0.0.1", "demo");
        admin.forums.add(FORUM_ID);
        demo.forums.add(FORUM_ID);
        admin.confirmed = true;
        demo.confirmed = true;
        demo.following.add(admin.auId);
        demo.tags.add(1);
        notify(admin, "follow", demo.username + " followed you", "", demo, 1);
        if (forumServer != null) {
            // demo replied in a topic admin subscribes to: a Subscriptions card whose id is the topic's
            for (Map<String, Object> t : forumServer.topicSummaries()) {
                if ("Board rules".equals(t.get("title"))) {
                    notify(admin, "sub", "Board rules", "Re: Board rules", demo, 2);
                    admin.notifications.get(0).put("id", String.valueOf(t.get("topic_id")));
                    admin.subTopics.computeIfAbsent(FORUM_ID, k -> new LinkedHashSet<>()).add(String.valueOf(t.get("topic_id")));
                    admin.notifications.get(0).put("fid", String.valueOf(FORUM_ID));
                }
            }
            // a private message and a conversation message from demo on the forum, already read
            for (String type : new String[] {"pm", "conv"}) {
                notify(admin, type, "Meetup", "A " + type + " about the meetup", demo, 1);
                admin.notifications.get(0).put("fid", String.valueOf(FORUM_ID));
                admin.notifications.get(0).put("unread", false);
            }
        }
        Room room = new Room();
        room.id = "1";
        room.name = "Lobby";
        room.description = "Say hello";
        room.ownerId = admin.auId;
        room.members.add(admin.auId);
        room.members.add(demo.auId);
        rooms.put(room.id, room);
        Room forumRoom = new Room();
        forumRoom.id = "forum-group-chat-" + FORUM_ID;
        forumRoom.name = "Stand-in forum";
        forumRoom.description = "The forum's chat";
        forumRoom.ownerId = admin.auId;
        forumRoom.members.add(admin.auId);
        forumRoom.members.add(demo.auId);
        forumRoom.lastText = "Welcome to the forum's chat";
        forumRoom.lastUid = admin.auId;
        forumRoom.lastTime = forumRoom.created - 60;
        forumRoom.lastId = "welcome";
        forumRoom.readTimes.put(demo.auId, 0L);
        rooms.put(forumRoom.id, forumRoom);
    }

    private Account addAccount(String username, String email, String password) {
        Account a = new Account();
        a.auId = accounts.size() + 1;
        a.username = username;
        a.email = email;
        a.password = password;
        accounts.put(a.auId, a);
        return a;
    }

    /** A single (ungrouped) notification for the You (tab 1) or Subscriptions (tab 2) list. */
    private void notify(Account to, String type, String title, String content, Account from, int tab) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("feed_id", String.valueOf(nextNotification));
        n.put("id", String.valueOf(nextNotification++));
        n.put("type", type);
        n.put("title", title);
        n.put("content", content);
        n.put("dateline", System.currentTimeMillis() / 1000);
        n.put("unread", true);
        n.put("group", 1);
        n.put("tab", tab);
        n.put("fid", "");
        n.put("uid", String.valueOf(from.auId));
        n.put("username", from.username);
        n.put("last_author", from.username);
        n.put("last_author_id", String.valueOf(from.auId));
        n.put("last_author_avatar", from.avatar);
        n.put("author_count", 1);
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("author_name", from.username);
        author.put("author_id", String.valueOf(from.auId));
        author.put("author_avatar", from.avatar);
        author.put("au_id", from.auId);
        List<Object> authors = new ArrayList<>();
        authors.add(author);
        n.put("authors", authors);
        to.notifications.add(0, n);
    }

    /**
     * A member of a chat room wrote in it: the others' "ttchat" notification of the room (its id
     * the room's), one a room, telling the newest message.
     */
    void chatMessage(Room room, int to, int from, String text) {
        Account a = accounts.get(to);
        if (a == null || accounts.get(from) == null) {
            return;
        }
        a.notifications.removeIf(n -> "ttchat".equals(n.get("type")) && room.id.equals(n.get("id")));
        notify(a, "ttchat", room.name == null ? "" : room.name, text, accounts.get(from), 1);
        a.notifications.get(0).put("id", room.id);
    }

    // ---------------------------------------------------------------- http

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        StandinHttp.parseForm(ex.getRequestURI().getRawQuery(), params);
        StandinHttp.Part file = null;
        try {
            byte[] body = StandinHttp.readBody(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = StandinHttp.boundary(type);
            if (boundary != null) {
                List<StandinHttp.Part> parts = StandinHttp.parseMultipart(body, boundary);
                params.putAll(StandinHttp.fields(parts));
                for (StandinHttp.Part p : parts) {
                    if (p.fileName != null) {
                        file = p;
                    }
                }
            } else if (type != null && type.toLowerCase().contains("json") && body.length > 0) {
                Object json = Json.read(new String(body, StandardCharsets.UTF_8));
                if (json instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                        params.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                    }
                }
            } else if (body.length > 0) {
                StandinHttp.parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        } catch (RuntimeException e) {
            reply(ex, error(400, "Bad request: " + e.getMessage()));
            return;
        }
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
            byte[] data;
            String type;
            synchronized (this) {
                data = files.get(path.substring("/files/".length()));
                type = fileTypes.get(path.substring("/files/".length()));
            }
            if (data == null) {
                StandinHttp.send(ex, 404, "text/plain", new byte[0]);
            } else {
                StandinHttp.send(ex, 200, type == null ? "application/octet-stream" : type, data);
            }
            return;
        }
        Object result;
        synchronized (this) {
            result = route(path, params, file);
        }
        if (result == null) {
            StandinHttp.send(ex, 404, "application/json", Json.write(error(404, "No such path")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(ex, result);
    }

    private void reply(HttpExchange ex, Object result) throws IOException {
        StandinHttp.send(ex, 200, "application/json; charset=UTF-8", Json.write(result).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(String path, Map<String, String> p, StandinHttp.Part file) {
        Account me = caller(p);
        if (path.startsWith("/api/user/info/")) {
            return userInfo(me, toInt(path.substring("/api/user/info/".length()), 0));
        }
        if (path.endsWith("/index.php") && p.containsKey("tapatalk") && forumServer != null) {
            return forumServer.cms(p);
        }
        switch (path) {
            case "/v2/signin":
                return signIn(p);
            case "/v2/register":
                return register(me, p, file);
            case "/api/user/check_username_exist":
                return checkUsername(p.get("username"));
            case "/api/user/check_email_exist":
                return checkEmail(p.get("email"), p.get("username"));
            case "/api/user/password/update":
                return updatePassword(me, p.get("old_password"), password(p.get("new_password")));
            case "/api/user/password/reset":
                return resetPassword(p.get("email"));
            case "/v2/silent_register":
                return silentRegister(p.get("device_id"), p.get("subforums"), p.get("followee_new"));
            case "/v2/google/connect":
            case "/v2/facebook/connect":
                return socialConnect(me, p, file);
            case "/api/emails/search":
                return searchEmails(me, p.get("emails"));
            case "/api/email/invite":
                return invite(me, p.get("emails"));
            case "/api/user/follow/add":
                return follow(me, followTarget(p), true);
            case "/api/user/follow/remove":
                return follow(me, followTarget(p), false);
            case "/api/onboarding/subscribe":
                return me == null ? error(111, "Invalid token") : ok(onboard(me, p.get("data"), null, null));
            case "/api/user/email/update":
                return updateEmail(me, p.get("email"));
            case "/api/user/sub_forum/add":
                return addSubforums(me, toInt(p.get("fid"), 0), p);
            case "/api/user/sub_forum/delete":
                return deleteSubforum(me, toInt(p.get("fid"), 0), p.get("sfid"));
            case "/api/user/sub_topic/add":
            case "/api/user/sub_topic/remove":
                return subTopic(me, toInt(p.get("fid"), 0), p.get("tid"), path.endsWith("/add"));
            case "/api/user/mute_subforum":
            case "/api/user/unmute_subforum":
                return muteSubforum(me, toInt(p.get("fid"), 0), p.get("sfid"), path.endsWith("/mute_subforum"));
            case "/api/user/account/add":
                return joinForums(me, p);
            case "/api/user/account/delete":
                return leaveForum(me, toInt(p.get("fid"), 0));
            case "/api/user/account/update_order":
                return updateOrder(me, p.get("order"));
            case "/api/user/posts":
                return userPosts(me, toLong(p.get("dateline")), toInt(p.get("per_page"), 30));
            case "/api/user/history":
                return userHistory(me, toLong(p.get("dateline")), toInt(p.get("per_page"), 30));
            case "/api/user/photos":
                return p.containsKey("photo_id") ? deletePhoto(me, p.get("photo_id"))
                        : userPhotos(me, toLong(p.get("dateline")), toInt(p.get("per_page"), 30));
            case "/api/cloud/files":
                return cloudFiles(me, p.get("type"), toInt(p.get("page"), 1), toInt(p.get("per_page"), 30));
            case "/api/user/recommend":
                return recommend(me, p.get("fid"));
            case "/complete/search":
                return suggestions(p.get("q"));
            case "/api/user/follower/list":
            case "/api/user/following/list":
                return followList(me, path.contains("follower"), toInt(p.get("target_au_id"), 0),
                        toInt(p.get("page"), 1), toInt(p.get("per_page"), 30));
            case "/api/forum/list":
                return forumList(p.get("fids"));
            case "/api/forum/byo/info":
                return byoInfo();
            case "/search_forum_v2":
                return searchForums(p.get("key"));
            case "/api/feed/list":
                return feed(me, toInt(p.get("page"), 1), p.get("dismiss_fid"));
            case "/search_trending":
            case "/search_trending_v2": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("status", true);
                m.put("topics", searchTrending(p));
                return m;
            }
            case "/api/getTrending": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("topics", trending(toInt(p.get("page"), 1)));
                return ok(data);
            }
            case "/api/forum_images":
                return forumImages(toInt(p.get("fid"), 0), toInt(p.get("page"), 1));
            case "/api/home_feed":
                return homeFeed(me, toInt(p.get("fid"), 0));
            case "/api/topic_info":
                return topicInfo(toInt(p.get("fid"), 0), p.get("tid"));
            case "/api/notification/me/list":
            case "/api/notification/sub/list":
                return notifications(me, path.contains("/me/") ? 1 : 2, toInt(p.get("per_page"), 20), null);
            case "/api/notification/search":
                return notifications(me, 0, toInt(p.get("per_page"), 20), p.get("fid"));
            case "/pt_get_ad.php":
                return ads(p);
            case "/api/notification/tabs/delete":
                return deleteNotification(me, p.get("feed_id"));
            case "/api/notification/all/read":
                return readNotifications(me, null);
            case "/api/notification/tabs/read":
                return readNotifications(me, p.getOrDefault("feed_id", ""));
            case "/api/user/push_settings/get":
            case "/api/user/byo_push_settings/get":
                return pushSettings(me, path.contains("byo"));
            case "/api/user/push_settings/update":
            case "/api/user/byo_push_settings/update":
                return updatePush(me, p);
            case "/api/v2/onboarding/tags":
                return tags(me);
            case "/api/user/tags/subscribe":
            case "/api/user/tags/unsubscribe":
            case "/api/user/tags/update":
                return changeTags(me, p.get("tags"), !path.endsWith("unsubscribe"));
            case "/api/firebase/list_room":
                return listRooms(me, p.get("room_id"));
            case "/api/user/settings/add":
                return addSetting(me, p.get("setting_name"), p.get("value"));
            case "/api/user/public_profile":
                return publicProfile(me, toInt(p.get("target_au_id"), 0));
            case "/api/feedback/report":
                return report(me, toInt(p.get("target_au_id"), 0), p.get("option"));
            case "/api/users/info":
                return usersInfo(p.get("target_au_ids"));
            case "/api/firebase/create_room":
                return createRoom(me, p.get("invitee_ids"));
            case "/api/forum_image/upload":
                return chatImage(me, p.get("room_id"), p.get("message_id"), file);
            case "/api/firebase/list_room_image":
                return listRoomImages(me, p.get("room_id"), toInt(p.get("page"), 1), toInt(p.get("perpage"), 30));
            case "/api/firebase/list_room_user":
                return listRoomUsers(me, p.get("room_id"), "1".equals(p.get("mod_only")));
            case "/api/firebase/update_room":
                return updateRoom(me, p);
            case "/api/firebase/mark_room_read":
                return markRoomRead(me, p.get("room_id"), "1".equals(p.get("all")));
            case "/api/firebase/ban_user":
                return banUser(me, p.get("room_id"), toInt(p.get("target_au_id"), 0));
            case "/api/firebase/leave_room":
                return leaveRoom(me, p.get("room_id"));
            case "/api/firebase/invite_users":
                return inviteUsers(me, p.get("room_id"), p.get("invitee_ids"));
            case "/api/firebase/delete_message":
                return deleteMessage(me, p.get("room_id"), p.get("message_id"));
            case "/api/firebase/add_room":
                return addRoom(me, p.get("room_id"), p.get("fid"));
            case "/api/username/group_search":
                return groupSearch(me, p.get("username"));
            case "/api/firebase/create_token":
                return chatToken(me);
            case "/api/sso/dynamic_token/create":
                return dynamicToken(me);
            case "/api/user/profile/update":
                return updateProfile(me, p);
            case "/api/file/upload":
            case "/api/user/avatar/upload":
                return upload(me, file, path.contains("avatar"));
            case "/api/ttg/forum/verify_name":
                return verifyName(p.get("handle"));
            case "/api/ttg/forum/create":
                return createGroup(me, p);
            case "/api/forum/get_settings":
                return groupSettings(me, toInt(p.get("fid"), 0));
            case "/api/forum/update":
                return updateGroup(me, toInt(p.get("fid"), 0), p, file);
            default:
                return null;
        }
    }

    private Account caller(Map<String, String> p) {
        Account a = accounts.get(toInt(p.get("au_id"), 0));
        return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
    }

    // ---------------------------------------------------------------- accounts

    /** The app sends passwords base64-encoded; text that is not base64 is taken as it is. */
    private static String password(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    private Map<String, Object> signIn(Map<String, String> p) {
        String name = p.get("username") != null ? p.get("username") : p.get("email");
        String password = password(p.get("password"));
        for (Account a : accounts.values()) {
            if ((a.username.equalsIgnoreCase(name) || a.email.equalsIgnoreCase(name))
                    && a.password != null && a.password.equals(password)) {
                return ok(session(a, false));
            }
        }
        return error(20, "Wrong user name or password");
    }

    /**
     * A new account; a caller signed in as a guest (no password) keeps its account, which takes
     * the user name, email and password. It joins the forums, tags and followees picked in
     * onboarding; a sent photo is its avatar.
     */
    private Map<String, Object> register(Account me, Map<String, String> p, StandinHttp.Part file) {
        String username = p.get("username");
        String email = p.get("email");
        String password = password(p.get("password"));
        if (username == null || username.trim().isEmpty() || email == null || !email.contains("@")
                || password == null || password.isEmpty()) {
            return error(21, "User name, a valid email and a password are needed");
        }
        boolean guest = me != null && me.password == null;
        for (Account a : accounts.values()) {
            if (guest && a == me) {
                continue;
            }
            if (a.username.equalsIgnoreCase(username)) {
                return error(22, "This user name is taken");
            }
            if (a.email.equalsIgnoreCase(email)) {
                return error(23, "This email is already registered");
            }
        }
        Account a = guest ? me : addAccount(username.trim(), email.trim(), password);
        a.username = username.trim();
        a.email = email.trim();
        a.password = password;
        takeAvatar(a, file);
        onboard(a, p.get("subforums"), p.get("tags"), p.get("followee_new"));
        return ok(session(a, true));
    }

    /**
     * Google or Facebook sign-in (the token is taken as the provider's word for the email): the
     * account with the email, or else a new one without a password under the sent user name (or
     * the email's name, numbered when taken); a caller signed in as a guest keeps its account.
     * The account joins the forums, tags and followees picked in onboarding; a sent photo is its
     * avatar unless it has one.
     */
    private Map<String, Object> socialConnect(Account me, Map<String, String> p, StandinHttp.Part file) {
        String token = p.get("oauth_token");
        String email = p.get("email");
        String username = p.get("username");
        if (token == null || token.isEmpty() || email == null || !email.contains("@")) {
            return error(21, "A sign-in token and a valid email are needed");
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                takeAvatar(a, file);
                onboard(a, p.get("subforums"), p.get("tags"), p.get("followee_new"));
                return ok(session(a, false));
            }
        }
        String name = username == null || username.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : username.trim();
        boolean guest = me != null && me.password == null && me.email.isEmpty();
        String free = name;
        for (int n = 2; taken(free) && !(guest && free.equalsIgnoreCase(me.username)); n++) {
            free = name + n;
        }
        Account a = guest ? me : addAccount(free, email.trim(), null);
        a.username = free;
        a.email = email.trim();
        a.confirmed = true;
        takeAvatar(a, file);
        onboard(a, p.get("subforums"), p.get("tags"), p.get("followee_new"));
        return ok(session(a, true));
    }

    /** A photo sent with a sign-up or sign-in becomes the avatar of an account that has none. */
    private void takeAvatar(Account a, StandinHttp.Part file) {
        if (file != null && file.data.length > 0 && a.avatar.isEmpty()) {
            a.avatar = keep(file);
        }
    }

    /**
     * An account without a password for a device; the same device gets its account back. It
     * joins the listed forums and follows the listed accounts.
     */
    private Map<String, Object> silentRegister(String deviceId, String subforums, String followees) {
        if (deviceId == null || deviceId.isEmpty()) {
            return error(21, "A device id is needed");
        }
        Account a = null;
        for (Account known : accounts.values()) {
            if (deviceId.equals(known.deviceId)) {
                a = known;
            }
        }
        boolean created = a == null;
        if (created) {
            String username = "guest";
            for (int i = accounts.size() + 1; taken(username); i++) {
                username = "guest" + i;
            }
            a = addAccount(username, "", null);
            a.deviceId = deviceId;
        }
        onboard(a, subforums, null, followees);
        return ok(session(a, created));
    }

    /**
     * The account joins the listed forums (ids joined by commas), subscribes the listed tags
     * (names or ids) and follows the listed forum users ("fid:fuid"; a forum user's id here is
     * their au_id); empty answer data.
     */
    private Map<String, Object> onboard(Account a, String subforums, String tags, String followees) {
        for (String fid : (subforums == null ? "" : subforums).split(",")) {
            int id = toInt(fid.split("\\|")[0].trim(), 0);
            if (id == FORUM_ID || groups.containsKey(id)) {
                a.forums.add(id);
            }
        }
        if (tags != null && !tags.trim().isEmpty()) {
            changeTags(a, tags, true);
        }
        for (String id : (followees == null ? "" : followees).split(",")) {
            int uid = toInt(id.substring(id.indexOf(':') + 1).trim(), 0);
            if (accounts.containsKey(uid) && uid != a.auId) {
                a.following.add(uid);
            }
        }
        return new LinkedHashMap<>();
    }

    /** A new email for the caller, which waits for confirmation; one another account uses is refused. */
    private Map<String, Object> updateEmail(Account me, String email) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (email == null || !email.contains("@")) {
            return error(21, "A valid email is needed");
        }
        for (Account a : accounts.values()) {
            if (a != me && a.email.equalsIgnoreCase(email.trim())) {
                return error(23, "This email is already registered");
            }
        }
        me.email = email.trim();
        me.confirmed = false;
        return ok(new LinkedHashMap<>());
    }

    /**
     * Sets a new password; an account that has one must send it as the old password. An account
     * without one (guest or social sign-in) just sets it.
     */
    private Map<String, Object> updatePassword(Account me, String oldPassword, String newPassword) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return error(25, "The password must be at least 6 characters long");
        }
        if (me.password != null && !me.password.equals(password(oldPassword))) {
            return error(1140, "The old password is wrong");
        }
        me.password = newPassword;
        return ok(new LinkedHashMap<>());
    }

    /** A free user name passes; a taken one fails. */
    private Map<String, Object> checkUsername(String username) {
        if (username == null || username.trim().isEmpty()) {
            return error(21, "A user name is needed");
        }
        return taken(username.trim()) ? error(22, "This user name is taken") : ok(new LinkedHashMap<>());
    }

    /**
     * A free email passes, with the asked user name or, when that is taken, the first free one
     * made by adding a number; a registered email fails.
     */
    private Map<String, Object> checkEmail(String email, String username) {
        if (email == null || !email.contains("@")) {
            return error(21, "A valid email is needed");
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return error(23, "This email is already registered");
            }
        }
        String name = username == null || username.trim().isEmpty() ? email.substring(0, email.indexOf('@')) : username.trim();
        String free = name;
        for (int n = 2; taken(free); n++) {
            free = name + n;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username_exists", !free.equals(name));
        data.put("available_username", free);
        return ok(data);
    }

    /** No mail leaves here: a known email gets the answer that a reset mail was sent. */
    private Map<String, Object> resetPassword(String email) {
        for (Account a : accounts.values()) {
            if (email != null && !a.email.isEmpty() && a.email.equalsIgnoreCase(email.trim())) {
                Map<String, Object> m = ok(new LinkedHashMap<>());
                m.put("description", "A mail to reset the password was sent to " + a.email);
                return m;
            }
        }
        return error(24, "No account uses this email");
    }

    private boolean taken(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(username)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> session(Account a, boolean registered) {
        a.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        Map<String, Object> data = basic(a);
        data.put("token", a.token);
        data.put("email", a.email);
        data.put("is_register", registered);
        data.put("target_tab", "feed");
        List<Object> forums = new ArrayList<>();
        for (int id : a.forums) {
            forums.add(forumJson(id));
        }
        data.put("forums", forums);
        return data;
    }

    private Map<String, Object> basic(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("au_id", a.auId);
        m.put("username", a.username);
        m.put("display_name", a.username);
        m.put("tt_username", a.username);
        m.put("avatar", a.avatar);
        m.put("tt_avatar", a.avatar);
        // An account of a silent sign-up that has not been saved with an email yet.
        m.put("is_silent", a.email.isEmpty());
        m.put("created", a.created);
        m.put("confirmed", a.confirmed);
        m.put("follower_count", followers(a.auId).size());
        m.put("following_count", a.following.size());
        m.put("tt_vip_status", 0);
        m.put("vip_status", 0);
        return m;
    }

    private Map<String, Object> userInfo(Account me, int auId) {
        Account a = accounts.get(auId);
        if (a == null) {
            return error(404, "No such user");
        }
        if (me == null || me.auId != auId) {
            Map<String, Object> data = new LinkedHashMap<>();
            Map<String, Object> b = basic(a);
            b.put("is_following", me != null && me.following.contains(a.auId));
            data.put("basic", b);
            return ok(data);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> b = basic(a);
        b.put("token", a.token);
        b.put("email", a.email);
        b.put("gdpr", toInt(a.settings.get("gdpr"), 0));
        b.put("group_badge_total", a.notifications.stream().filter(n -> Boolean.TRUE.equals(n.get("unread"))).count());
        data.put("basic", b);
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("username", a.username);
        profile.put("avatar", a.avatar);
        data.put("profile", profile);
        putForums(data, a);
        List<Object> switches = new ArrayList<>();
        for (Object account : (List<?>) data.get("accounts")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) account;
            int fid = (Integer) m.get("fid");
            m.put("subforums", new ArrayList<Object>(a.subforums.getOrDefault(fid, new LinkedHashMap<>()).values()));
            for (String sfid : a.muted.getOrDefault(fid, new LinkedHashSet<>())) {
                Map<String, Object> mute = new LinkedHashMap<>();
                mute.put("fid", String.valueOf(fid));
                mute.put("sub_fid", sfid);
                mute.put("mute", true);
                switches.add(mute);
            }
        }
        data.put("account_subforums_switches", switches);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order", a.order);
        data.put("accounts_order", order);
        data.put("settings", new LinkedHashMap<>(a.settings));
        List<Object> tags = new ArrayList<>();
        for (int id : a.tags) {
            tags.add(tagJson(a, id));
        }
        data.put("tags", tags);
        data.put("allow_username_change", true);
        return ok(data);
    }

    /** Puts the forums the account joined, and its account in each, into a profile answer. */
    private void putForums(Map<String, Object> data, Account a) {
        List<Object> forums = new ArrayList<>();
        List<Object> forumAccounts = new ArrayList<>();
        for (int id : a.forums) {
            forums.add(forumJson(id));
            forumAccounts.add(forumAccount(a, id));
        }
        data.put("forums", forums);
        data.put("accounts", forumAccounts);
    }

    /** A user's public profile: counts, follow and block state, and the forums and accounts they joined. */
    private Map<String, Object> publicProfile(Account me, int auId) {
        Account a = accounts.get(auId);
        if (a == null) {
            return error(404, "No such user");
        }
        Map<String, Object> data = basic(a);
        data.put("post_count", 0);
        data.put("is_following", me != null && me.following.contains(a.auId));
        data.put("blocking", me != null && me.blocked.contains(a.auId));
        data.put("blocked", me != null && a.blocked.contains(me.auId));
        data.put("chat_status", false);
        data.put("is_chatable", me != null && me != a);
        putForums(data, a);
        return ok(data);
    }

    /** Files the caller's report about a user. */
    private Map<String, Object> report(Account me, int target, String option) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Account a = accounts.get(target);
        if (a == null) {
            return error(404, "No such user");
        }
        a.reports.add(me.username + ": " + (option == null ? "" : option));
        return ok(new LinkedHashMap<>());
    }

    /**
     * The user's account on a forum they joined: the seeded users have the same id on the forum
     * as here; the owner of a group and "admin" sign in as its admins (status 2), others as
     * members (status 1).
     */
    private Map<String, Object> forumAccount(Account a, int fid) {
        boolean admin = groups.containsKey(fid) ? groups.get(fid).ownerId == a.auId : "admin".equals(a.username);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fid", fid);
        m.put("uid", String.valueOf(a.auId));
        m.put("username", a.username);
        m.put("display_name", a.username);
        m.put("post_count", 0);
        m.put("status", admin ? 2 : 1);
        m.putAll(a.forumAccounts.getOrDefault(fid, new LinkedHashMap<>()));
        return m;
    }

    /**
     * The caller joins the forums (fid: an id, or ids joined by commas), each with the account on
     * it that is sent (uid, username, display_name, status); answers a sign-in code for the forums.
     */
    private Map<String, Object> joinForums(Account me, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Integer> fids = new ArrayList<>();
        for (String id : (p.get("fid") == null ? "" : p.get("fid")).split(",")) {
            int fid = toInt(id.trim(), 0);
            if (fid == FORUM_ID || groups.containsKey(fid)) {
                fids.add(fid);
            }
        }
        if (fids.isEmpty()) {
            return error(404, "No such forum");
        }
        for (int fid : fids) {
            me.forums.add(fid);
            if (p.containsKey("uid")) {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("uid", p.get("uid"));
                account.put("username", p.getOrDefault("username", ""));
                account.put("display_name", p.getOrDefault("display_name", p.getOrDefault("username", "")));
                account.put("status", toInt(p.get("status"), 3));
                me.forumAccounts.put(fid, account);
            }
        }
        return dynamicToken(me);
    }

    /** The caller leaves the forum, with their account on it. */
    private Map<String, Object> leaveForum(Account me, int fid) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (!me.forums.remove(fid)) {
            return error(404, "Not one of your forums");
        }
        me.forumAccounts.remove(fid);
        me.subforums.remove(fid);
        me.muted.remove(fid);
        return ok(new LinkedHashMap<>());
    }

    /**
     * The caller follows a subforum of a forum (sfid, name, sub_only), or, with a list
     * (subforums: [{sfid, name, sub_only}] and flush=1), follows just those.
     */
    private Map<String, Object> addSubforums(Account me, int fid, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (fid != FORUM_ID && !groups.containsKey(fid)) {
            return error(404, "No such forum");
        }
        List<Map<String, Object>> added = new ArrayList<>();
        if (p.containsKey("subforums")) {
            Object list = Json.read(p.get("subforums"));
            for (Object o : list instanceof List ? (List<?>) list : new ArrayList<>()) {
                Map<?, ?> m = (Map<?, ?>) o;
                added.add(subforumJson(String.valueOf(m.get("sfid")), String.valueOf(m.get("name")), m.get("sub_only")));
            }
        } else if (p.get("sfid") != null && !p.get("sfid").isEmpty()) {
            added.add(subforumJson(p.get("sfid"), p.getOrDefault("name", ""), p.get("sub_only")));
        } else {
            return error(40, "No subforum");
        }
        Map<String, Map<String, Object>> followed = me.subforums.computeIfAbsent(fid, k -> new LinkedHashMap<>());
        if ("1".equals(p.get("flush"))) {
            followed.clear();
        }
        for (Map<String, Object> m : added) {
            followed.put(String.valueOf(m.get("sfid")), m);
        }
        return ok(new LinkedHashMap<>());
    }

    private static Map<String, Object> subforumJson(String sfid, String name, Object subOnly) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sfid", sfid);
        m.put("name", name);
        m.put("sub_only", "1".equals(String.valueOf(subOnly)) || Boolean.TRUE.equals(subOnly));
        return m;
    }

    /** The caller stops following a subforum. */
    private Map<String, Object> deleteSubforum(Account me, int fid, String sfid) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Map<String, Map<String, Object>> followed = me.subforums.get(fid);
        if (followed == null || followed.remove(sfid) == null) {
            return error(404, "Not a subforum you follow");
        }
        return ok(new LinkedHashMap<>());
    }

    /** The caller's topic subscription on a forum is mirrored as added (or removed). */
    private Map<String, Object> subTopic(Account me, int fid, String tid, boolean add) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        mark(me.subTopics, fid, tid, add);
        return ok(new LinkedHashMap<>());
    }

    /** The caller mutes (or unmutes) a subforum of a forum: its topics leave their feed. */
    private Map<String, Object> muteSubforum(Account me, int fid, String sfid, boolean mute) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (sfid == null || sfid.isEmpty() || (fid != FORUM_ID && !groups.containsKey(fid))) {
            return error(404, "No such subforum");
        }
        mark(me.muted, fid, sfid, mute);
        return ok(new LinkedHashMap<>());
    }

    /** Adds the id to (or removes it from) the set kept for the forum. */
    private static void mark(Map<Integer, Set<String>> sets, int fid, String id, boolean add) {
        if (add) {
            sets.computeIfAbsent(fid, k -> new LinkedHashSet<>()).add(id);
        } else {
            sets.getOrDefault(fid, new LinkedHashSet<>()).remove(id);
        }
    }

    /** Keeps the order of the caller's forums; their user info answers it under accounts_order. */
    private Map<String, Object> updateOrder(Account me, String order) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        me.order = order == null ? "" : order;
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- the user's posts, history, photos and files

    /** The caller's posts on the forum: those of the forum user with the caller's email, newest first. */
    private List<Map<String, Object>> forumPosts(Account me) {
        return forumServer == null ? new ArrayList<>() : forumServer.userPosts(me.email);
    }

    /**
     * The topics the caller posted in on the forum, each by their newest post there, newest
     * first; with a dateline, those posted in before it.
     */
    private Map<String, Object> userPosts(Account me, long dateline, int perPage) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Object> list = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        for (Map<String, Object> post : forumPosts(me)) {
            long time = (Long) post.get("post_time");
            if (seen.add(post.get("topic_id")) && (dateline == 0 || time < dateline) && list.size() < perPage) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("dateline", time);
                m.put("fid", FORUM_ID);
                m.put("subfid", post.get("forum_id"));
                m.put("tid", post.get("topic_id"));
                m.put("title", post.get("title"));
                m.put("short_content", post.get("post_content"));
                m.put("reply_number", post.get("reply_number"));
                m.put("flogo", forumJson(FORUM_ID).get("logo"));
                m.put("forum_name", forumJson(FORUM_ID).get("name"));
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("posts", list);
        return ok(data);
    }

    /** The topics the caller opened on the forum, last opened first; with a dateline, those opened before it. */
    private Map<String, Object> userHistory(Account me, long dateline, int perPage) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : forumServer == null ? new ArrayList<Map<String, Object>>() : forumServer.viewedTopics(me.email)) {
            long viewed = (Long) t.get("viewed");
            if ((dateline == 0 || viewed < dateline) && list.size() < perPage) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("type", "topic");
                m.put("fid", FORUM_ID);
                m.put("fname", forumJson(FORUM_ID).get("name"));
                m.put("furl", forumJson(FORUM_ID).get("url"));
                m.put("flogo", forumJson(FORUM_ID).get("logo"));
                m.put("forum_id", t.get("forum_id"));
                m.put("topic_id", t.get("topic_id"));
                m.put("topic_title", t.get("title"));
                m.put("topic_author_name", t.get("author_name"));
                m.put("icon_url", t.get("author_avatar"));
                m.put("reply_number", t.get("reply_number"));
                m.put("short_content", t.get("short_content"));
                m.put("timestamp", viewed);
                m.put("dateline", viewed);
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("topics", list);
        return ok(data);
    }

    /**
     * The images the caller posted, newest first: those attached to their forum posts and those
     * sent in their chat rooms, less the ones they deleted from the list.
     */
    private List<Map<String, Object>> photos(Account me) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> post : forumPosts(me)) {
            for (Object o : (List<?>) post.get("attachments")) {
                Map<?, ?> file = (Map<?, ?>) o;
                if (String.valueOf(file.get("content_type")).startsWith("image")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("photo_id", "a" + file.get("id"));
                    m.put("dateline", post.get("post_time"));
                    m.put("type", "forum");
                    m.put("url", file.get("url"));
                    m.put("thumb_url", file.get("url"));
                    m.put("filesize", file.get("size"));
                    m.put("fid", String.valueOf(FORUM_ID));
                    m.put("tid", post.get("topic_id"));
                    m.put("forum_name", forumJson(FORUM_ID).get("name"));
                    m.put("forum_username", me.username);
                    m.put("topic_title", post.get("title"));
                    list.add(m);
                }
            }
        }
        for (Room r : rooms.values()) {
            for (Map<String, Object> image : r.images) {
                if (String.valueOf(me.auId).equals(image.get("msg_uid"))) {
                    String url = String.valueOf(image.get("url"));
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("photo_id", url.substring(url.lastIndexOf('/') + 1));
                    m.put("dateline", image.get("time"));
                    m.put("type", "chat");
                    m.put("url", url);
                    m.put("thumb_url", image.get("thumbnail"));
                    m.put("filesize", files.getOrDefault(m.get("photo_id"), new byte[0]).length);
                    m.put("room_id", r.id);
                    m.put("room_type", r.type);
                    m.put("message_id", image.get("msg_id"));
                    m.put("topic_title", r.name);
                    list.add(m);
                }
            }
        }
        list.removeIf(m -> me.deletedPhotos.contains(String.valueOf(m.get("photo_id"))));
        list.sort((a, b) -> Long.compare(((Number) b.get("dateline")).longValue(), ((Number) a.get("dateline")).longValue()));
        return list;
    }

    /** The caller's photos, newest first; with a dateline, those posted before it. */
    private Map<String, Object> userPhotos(Account me, long dateline, int perPage) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : photos(me)) {
            if ((dateline == 0 || ((Number) m.get("dateline")).longValue() < dateline) && list.size() < perPage) {
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("photos", list);
        return ok(data);
    }

    /** Deletes one of the caller's photos from their photo list. */
    private Map<String, Object> deletePhoto(Account me, String photoId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        for (Map<String, Object> m : photos(me)) {
            if (m.get("photo_id").equals(photoId)) {
                me.deletedPhotos.add(photoId);
                return ok(new LinkedHashMap<>());
            }
        }
        return error(404, "No such photo");
    }

    /**
     * One page of the files the caller attached to their forum posts (of the kind, "Directory",
     * when one is asked), newest first.
     */
    private Map<String, Object> cloudFiles(Account me, String type, int page, int perPage) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> post : forumPosts(me)) {
            for (Object o : (List<?>) post.get("attachments")) {
                Map<?, ?> file = (Map<?, ?>) o;
                if (type == null || type.isEmpty() || "attachment".equals(type)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("CreatedAt", post.get("post_time"));
                    m.put("OriginalName", file.get("file_name"));
                    m.put("Url", file.get("url"));
                    m.put("MIME", file.get("content_type"));
                    m.put("Directory", "attachment");
                    m.put("Category", forumJson(FORUM_ID).get("name"));
                    m.put("Fid", String.valueOf(FORUM_ID));
                    m.put("FileSize", file.get("size"));
                    all.add(m);
                }
            }
        }
        int from = Math.max(0, (page - 1) * perPage);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + perPage, all.size()))));
        return ok(data);
    }

    // ---------------------------------------------------------------- follows

    /** The accounts whose email is among the comma-separated emails, with whether the caller follows each. */
    private Map<String, Object> searchEmails(Account me, String emails) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<String> wanted = new ArrayList<>();
        for (String e : (emails == null ? "" : emails).split(",")) {
            wanted.add(e.trim().toLowerCase());
        }
        List<Object> users = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != me && wanted.contains(a.email.toLowerCase())) {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("au_id", a.auId);
                u.put("email", a.email);
                u.put("username", a.username);
                u.put("is_following", me.following.contains(a.auId));
                u.put("avatar", a.avatar);
                users.add(u);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("users", users);
        return ok(data);
    }

    /** Sends (here: records) an invitation email from the caller to each comma-separated address. */
    private Map<String, Object> invite(Account me, String emails) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        for (String e : (emails == null ? "" : emails).split(",")) {
            if (!e.trim().isEmpty()) {
                invitations.add(me.username + " -> " + e.trim());
            }
        }
        return ok(new LinkedHashMap<>());
    }

    /** The invitation emails sent so far, as "sender -> address". */
    public synchronized List<String> invitations() {
        return new ArrayList<>(invitations);
    }

    /**
     * The au_id a follow names: its target_au_id, or else the account whose account on forum fid
     * is user uid (a forum's member list has no au_id); 0 when none.
     */
    private int followTarget(Map<String, String> p) {
        if (p.containsKey("target_au_id")) {
            return toInt(p.get("target_au_id"), 0);
        }
        int fid = toInt(p.get("fid"), 0);
        for (Account a : accounts.values()) {
            if (a.forums.contains(fid) && String.valueOf(forumAccount(a, fid).get("uid")).equals(p.get("uid"))) {
                return a.auId;
            }
        }
        return 0;
    }

    private Map<String, Object> follow(Account me, int target, boolean on) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Account a = accounts.get(target);
        if (a == null) {
            return error(404, "No such user");
        }
        if (a == me) {
            return error(30, "You cannot follow yourself");
        }
        if (on) {
            if (me.following.add(a.auId)) {
                notify(a, "follow", me.username + " followed you", "", me, 1);
            }
        } else {
            me.following.remove(a.auId);
        }
        return ok(new LinkedHashMap<>());
    }

    /** People to follow: the members of the listed forums (comma-separated fids), the caller left out. */
    private Map<String, Object> recommend(Account me, String fids) {
        List<Object> users = new ArrayList<>();
        for (String fid : (fids == null ? "" : fids).split(",")) {
            int id = toInt(fid.trim(), 0);
            if (id != FORUM_ID) {
                continue;
            }
            for (Account a : accounts.values()) {
                if (a != me && a.forums.contains(id)) {
                    Map<String, Object> m = basic(a);
                    m.putAll(forumAccount(a, id));
                    m.put("forum_name", forumJson(id).get("name"));
                    m.put("is_following", me != null && me.following.contains(a.auId));
                    users.add(m);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("users", users);
        return ok(data);
    }

    /** Search suggestions as a suggestion service gives them: [query, [the tags and forum names that hold it]]. */
    private List<Object> suggestions(String q) {
        String k = q == null ? "" : q.toLowerCase().trim();
        List<Object> found = new ArrayList<>();
        List<String> names = new ArrayList<>(tagNames.values());
        names.add(String.valueOf(forumJson(FORUM_ID).get("name")));
        for (String name : names) {
            if (!k.isEmpty() && name.toLowerCase().contains(k)) {
                found.add(name);
            }
        }
        List<Object> reply = new ArrayList<>();
        reply.add(q == null ? "" : q);
        reply.add(found);
        return reply;
    }

    private List<Account> followers(int auId) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.following.contains(auId)) {
                list.add(a);
            }
        }
        return list;
    }

    private Map<String, Object> followList(Account me, boolean followers, int target, int page, int perPage) {
        Account a = accounts.get(target > 0 ? target : me == null ? 0 : me.auId);
        if (a == null) {
            return error(404, "No such user");
        }
        List<Account> all = new ArrayList<>();
        if (followers) {
            all.addAll(followers(a.auId));
        } else {
            for (int id : a.following) {
                all.add(accounts.get(id));
            }
        }
        List<Object> list = new ArrayList<>();
        int from = Math.max(0, (page - 1) * perPage);
        for (int i = from; i < all.size() && i < from + perPage; i++) {
            Map<String, Object> m = basic(all.get(i));
            m.put("is_following", me != null && me.following.contains(all.get(i).auId));
            list.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", all.size());
        data.put("list", list);
        return ok(data);
    }

    // ---------------------------------------------------------------- forums, feed, trending

    private Map<String, Object> forumJson(int id) {
        if (groups.containsKey(id)) {
            return groupJson(groups.get(id));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", "Stand-in forum");
        m.put("url", forumUrl == null ? "" : forumUrl);
        m.put("cms_url", cmsUrl());
        m.put("description", "A small local forum");
        m.put("logo", "");
        m.put("type", "forum");
        m.put("mobiquo_dir", "mobiquo");
        m.put("ext", "php");
        m.put("version", "standin_1.0");
        m.put("api_level", 4);
        m.put("pm_enable", true);
        m.put("push", false);
        return m;
    }

    /** The address of the listed forum's CMS (its site's blog), which the forum server answers. */
    private String cmsUrl() {
        return forumServer == null || forumUrl == null ? "" : forumServer.getCmsUrl();
    }

    /**
     * The licence server of the rebranded app: it always refuses. Whatever rebranding id is asked, it answers the
     * forum's record with a config that is not purchased, so the app's licence check shows its invalid-licence
     * dialog.
     */
    private Map<String, Object> byoInfo() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("forum", forumJson(FORUM_ID));
        data.put("cms_url", cmsUrl());
        data.put("is_purchase", false);
        return ok(data);
    }

    private Map<String, Object> forumList(String fids) {
        List<Object> list = new ArrayList<>();
        if (fids == null || fids.isEmpty()) {
            list.add(forumJson(FORUM_ID));
        } else {
            for (String id : fids.split(",")) {
                if (toInt(id.trim(), 0) == FORUM_ID || groups.containsKey(toInt(id.trim(), 0))) {
                    list.add(forumJson(toInt(id.trim(), 0)));
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("forums", list);
        return ok(data);
    }

    private Map<String, Object> searchForums(String key) {
        List<Object> list = new ArrayList<>();
        Map<String, Object> forum = forumJson(FORUM_ID);
        String k = key == null ? "" : key.toLowerCase().trim();
        if (k.isEmpty() || k.contains(FORUM_TAG) || String.valueOf(forum.get("name")).toLowerCase().contains(k)
                || String.valueOf(forum.get("description")).toLowerCase().contains(k)) {
            list.add(forum);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tapatalk_forums", list);
        data.put("tapatalk_blogs", new ArrayList<>());
        data.put("category", new ArrayList<>());
        return ok(data);
    }

    /** A forum topic as the feed and trending lists carry it. */
    private Map<String, Object> topicJson(Map<String, Object> t, String feedType) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("feed_type", feedType);
        m.put("fid", FORUM_ID);
        m.put("forum_id", t.get("forum_id"));
        m.put("sub_forum_id", t.get("forum_id"));
        m.put("tid", t.get("topic_id"));
        m.put("topic_id", t.get("topic_id"));
        m.put("title", t.get("title"));
        m.put("topic_title", t.get("title"));
        m.put("topic_author_id", t.get("author_id"));
        m.put("topic_author_name", t.get("author_name"));
        m.put("icon_url", t.get("author_avatar"));
        m.put("fname", "Stand-in forum");
        m.put("short_content", t.get("short_content"));
        m.put("author_id", t.get("author_id"));
        m.put("author_name", t.get("author_name"));
        m.put("author_avatar", t.get("author_avatar"));
        m.put("forum_name", "Stand-in forum");
        m.put("sub_forum_name", t.get("forum_name"));
        m.put("flogo", "");
        m.put("timestamp", t.get("timestamp"));
        m.put("feed_score", t.get("timestamp"));
        m.put("reply_number", t.get("reply_number"));
        m.put("view_number", t.get("view_number"));
        return m;
    }

    private List<Map<String, Object>> topics() {
        return forumServer == null ? new ArrayList<>() : forumServer.topicSummaries();
    }

    /**
     * The newest topics of the forums the caller joined, 20 a page. The first page ends with a
     * card of the forum's trending topics (unless the caller dismissed the forum: dismiss_fid),
     * or, for a caller who joined no forum, a card recommending the forum; then the forum's gallery
     * (when it holds images), the directory's trending topics, the forums of the people the caller
     * follows and the explore card.
     */
    private Map<String, Object> feed(Account me, int page, String dismissed) {
        boolean member = me != null && me.forums.contains(FORUM_ID);
        List<Map<String, Object>> all = member ? topics() : new ArrayList<>();
        all.removeIf(t -> me.muted.getOrDefault(FORUM_ID, new LinkedHashSet<>()).contains(String.valueOf(t.get("forum_id"))));
        List<Object> list = new ArrayList<>();
        int from = Math.max(0, (page - 1) * 20);
        for (int i = from; i < all.size() && i < from + 20; i++) {
            // a topic the caller subscribed to, or one of a subforum the caller subscribed to
            Map<String, Object> t = all.get(i);
            list.add(topicJson(t, ((List<?>) t.get("subscribers")).contains(me.username) ? "subscribe_topic"
                    : ((List<?>) t.get("forum_subscribers")).contains(me.username) ? "subscribe_forum" : "topic"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        boolean forumDismissed = dismissed != null
                && java.util.Arrays.asList(dismissed.split(",")).contains(String.valueOf(FORUM_ID));
        if (page == 1 && member && !forumDismissed && !all.isEmpty()) {
            list.add(cardJson("trendinglist", String.valueOf(FORUM_ID)));
            Map<String, Object> topics = new LinkedHashMap<>();
            topics.put("topics", trending(1));
            Map<String, Object> byForum = new LinkedHashMap<>();
            byForum.put(String.valueOf(FORUM_ID), topics);
            m.put("trendinglist", byForum);
        } else if (page == 1 && me != null && !member && forumServer != null) {
            list.add(cardJson("recommend_forums", "global"));
            List<Object> forums = new ArrayList<>();
            forums.add(forumJson(FORUM_ID));
            Map<String, Object> byForum = new LinkedHashMap<>();
            byForum.put("global", forums);
            m.put("recommend_forums_arr", byForum);
        }
        if (page == 1 && member && forumServer != null && !forumServer.imageSummaries().isEmpty()) {
            // the forum's gallery card: its newest images, sent beside the list
            list.add(cardJson("gallery", String.valueOf(FORUM_ID)));
            Map<String, Object> byForum = new LinkedHashMap<>();
            byForum.put(String.valueOf(FORUM_ID), forumServer.imageSummaries());
            m.put("gallery", byForum);
        }
        if (page == 1 && me != null) {
            // the trending topics of the whole directory
            list.add(cardJson("trend_tags", "global"));
            m.put("trending", trending(1));
            // the forums the people the caller follows are in
            for (int auId : me.following) {
                Account them = accounts.get(auId);
                if (them != null && them.forums.contains(FORUM_ID)) {
                    Map<String, Object> follows = forumJson(FORUM_ID);
                    follows.put("feed_type", "follows_forum_feed");
                    follows.put("feed_id", "follows_forum_feed" + auId + "_" + FORUM_ID);
                    follows.put("au_id", auId);
                    follows.put("tt_username", them.username);
                    follows.put("tt_avatar", "");
                    follows.put("feed_score", System.currentTimeMillis() / 1000);
                    list.add(follows);
                }
            }
            // the explore card: the interest tags to browse, sent beside the list
            list.add(cardJson("category", "global"));
            List<Object> categories = new ArrayList<>();
            for (int id : tagNames.keySet()) {
                categories.add(tagJson(me, id));
            }
            m.put("category", categories);
        }
        m.put("status", true);
        m.put("topics", list);
        m.put("unread_count", 0);
        m.put("last_page", from + 20 >= all.size());
        return m;
    }

    /** A feed card entry of the type for the forum id; its content is sent beside the list. */
    private Map<String, Object> cardJson(String feedType, String fid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("feed_type", feedType);
        m.put("feed_id", feedType + fid);
        m.put("fid", fid);
        m.put("fname", "Stand-in forum");
        m.put("flogo", "");
        m.put("timestamp", System.currentTimeMillis() / 1000);
        return m;
    }

    /**
     * The forum's topics that hold every word of the key in their title or text, most viewed
     * first, 20 a page: none when the forum ids sent (fids) leave the forum out or a blog search
     * (type 2) is asked, and without the topic topic_id.
     */
    private List<Object> searchTrending(Map<String, String> p) {
        String fids = p.getOrDefault("fids", "");
        if ("2".equals(p.get("type")) || (!fids.isEmpty() && !java.util.Arrays.asList(fids.split(",")).contains(String.valueOf(FORUM_ID)))) {
            return new ArrayList<>();
        }
        String[] words = p.getOrDefault("key", "").toLowerCase().trim().split("\\s+");
        List<Object> list = new ArrayList<>();
        for (Object o : trending(0)) {
            Map<?, ?> t = (Map<?, ?>) o;
            String text = (t.get("title") + " " + t.get("short_content")).toLowerCase();
            boolean found = !String.valueOf(t.get("topic_id")).equals(p.get("topic_id"));
            for (String word : words) {
                found &= text.contains(word);
            }
            if (found) {
                list.add(t);
            }
        }
        int from = Math.max(0, (toInt(p.get("page"), 1) - 1) * 20);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + 20, list.size())));
    }

    /** The forum's topics with the most views, 20 a page (page 0: all of them). */
    private List<Object> trending(int page) {
        List<Map<String, Object>> all = topics();
        all.sort((a, b) -> ((Integer) b.get("view_number")) - ((Integer) a.get("view_number")));
        List<Object> list = new ArrayList<>();
        int from = Math.max(0, (page - 1) * 20);
        for (int i = from; i < all.size() && (page == 0 || i < from + 20); i++) {
            list.add(topicJson(all.get(i), "trending"));
        }
        return list;
    }

    /**
     * The forum's home feed: the caller's notifications from the forum, its newest images, its
     * site's newest articles (blogs) and its trending topics.
     */
    private Map<String, Object> homeFeed(Account me, int fid) {
        List<Object> notifications = new ArrayList<>();
        List<Object> images = new ArrayList<>();
        List<Object> articles = new ArrayList<>();
        Map<String, Object> trending = new LinkedHashMap<>();
        if (fid == FORUM_ID && forumServer != null) {
            for (Map<String, Object> n : me == null ? new ArrayList<Map<String, Object>>() : me.notifications) {
                if (String.valueOf(FORUM_ID).equals(String.valueOf(n.get("fid")))) {
                    notifications.add(n);
                }
            }
            images.addAll(forumServer.imageSummaries());
            articles.addAll(forumServer.articleSummaries());
            trending.put("topics", trending(1));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("notification", notifications);
        m.put("gallery", images);
        m.put("blogs", articles);
        m.put("trending", trending);
        return m;
    }

    /** The images posted in the forum, newest first, 20 a page. */
    private Map<String, Object> forumImages(int fid, int page) {
        List<Object> list = new ArrayList<>();
        if (fid == FORUM_ID && forumServer != null) {
            List<Map<String, Object>> all = forumServer.imageSummaries();
            int from = Math.max(0, (page - 1) * 20);
            for (int i = from; i < all.size() && i < from + 20; i++) {
                list.add(all.get(i));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("images", list);
        return ok(data);
    }

    /** The preview image of each asked topic (ids joined by commas) that has one: its first image. */
    private Map<String, Object> topicInfo(int fid, String tids) {
        Map<String, Object> images = new LinkedHashMap<>();
        if (fid == FORUM_ID && forumServer != null && tids != null) {
            List<String> wanted = new ArrayList<>();
            for (String tid : tids.split(",")) {
                wanted.add(tid.trim());
            }
            List<Map<String, Object>> all = forumServer.imageSummaries();
            // imageSummaries is newest first; the oldest image of a topic is its first one.
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, Object> image = all.get(i);
                String tid = String.valueOf(image.get("topic_id"));
                if (wanted.contains(tid) && !images.containsKey(tid)) {
                    Map<String, Object> preview = new LinkedHashMap<>();
                    preview.put("type", "image");
                    preview.put("orig_url", image.get("image_url"));
                    images.put(tid, preview);
                }
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("image", images);
        return m;
    }

    // ---------------------------------------------------------------- notifications and push

    /**
     * The caller's notifications of a tab (1 You, 2 Subscriptions; 0 both), or with a forum id
     * those of that forum, with the unread counts.
     */
    private Map<String, Object> notifications(Account me, int group, int perPage, String fid) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Object> list = new ArrayList<>();
        int unreadMe = 0;
        int unreadSub = 0;
        for (Map<String, Object> n : me.notifications) {
            if (fid != null && !fid.equals(String.valueOf(n.get("fid")))) {
                continue;
            }
            boolean unread = Boolean.TRUE.equals(n.get("unread"));
            if ((Integer) n.get("tab") == 1) {
                unreadMe += unread ? 1 : 0;
            } else {
                unreadSub += unread ? 1 : 0;
            }
            if ((group == 0 || (Integer) n.get("tab") == group) && list.size() < perPage) {
                list.add(n);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unread_me_count", unreadMe);
        data.put("unread_sub_count", unreadSub);
        data.put("unread_msg_count", 0);
        data.put("unread_total_count", unreadMe + unreadSub);
        data.put("count_since_last_visit", unreadMe + unreadSub);
        data.put("group_badge_total", unreadMe + unreadSub);
        data.put("group_badge_me", unreadMe);
        data.put("group_badge_sub", unreadSub);
        data.put("notifications", list);
        return ok(data);
    }

    /** Removes the caller's notification with this feed id. */
    private Map<String, Object> deleteNotification(Account me, String feedId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        me.notifications.removeIf(n -> String.valueOf(n.get("feed_id")).equals(feedId));
        return ok(new LinkedHashMap<>());
    }

    /** Marks the caller's notification with this feed id read, or with none (null) all of them. */
    private Map<String, Object> readNotifications(Account me, String feedId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        for (Map<String, Object> n : me.notifications) {
            if (feedId == null || feedId.equals(String.valueOf(n.get("feed_id")))) {
                n.put("unread", false);
            }
        }
        return ok(new LinkedHashMap<>());
    }

    /**
     * The ad campaigns of a forum (tfid: its directory id), or without one the house campaigns
     * (forum 0): each a network (type: dfp, admob, dfp_native, mopub, facebook or flurry), its
     * unit id (body), the place (topic_list, topic_detail) and location (top, inside, bottom) it
     * fills and its size.
     */
    private final Map<Integer, List<Map<String, Object>>> adCampaigns = new LinkedHashMap<>();

    private List<Map<String, Object>> campaigns(int fid) {
        return adCampaigns.computeIfAbsent(fid, k -> {
            List<Map<String, Object>> list = new ArrayList<>();
            String[][] seeds = k == 0
                    ? new String[][] {{"mopub", "topic_list", "inside", ""}, {"facebook", "topic_list", "inside", ""}}
                    : new String[][] {{"dfp", "topic_list", "inside", "small"}, {"admob", "topic_list", "inside", ""},
                            {"dfp_native", "topic_list", "inside", ""}, {"flurry", "topic_detail", "bottom", ""},
                            {"admob", "topic_detail", "top", "small"}};
            for (String[] seed : seeds) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("cid", String.valueOf(k * 100 + list.size() + 1));
                c.put("type", seed[0]);
                c.put("body", "standin/" + k + "/" + seed[1] + "/" + seed[0]);
                c.put("place", seed[1]);
                c.put("location", seed[2]);
                c.put("size", seed[3]);
                list.add(c);
            }
            return list;
        });
    }

    /**
     * The ad configuration of a forum (tfid) or the house one: under each place the campaign ids
     * by location, and the campaigns under "campaigns" by id. Only the kinds the request can show
     * are listed (can_dfp, can_admob, can_native for the native kinds; banners only in a banner
     * request, can_300x100 for a small one), and none for a user in a group without ads
     * (in_usergroup meets no_ad_usergroup).
     */
    private Map<String, Object> ads(Map<String, String> p) {
        int fid = toInt(p.get("tfid"), 0);
        if (fid != 0 && fid != FORUM_ID && !groups.containsKey(fid)) {
            return error(404, "No such forum");
        }
        Set<String> noAds = new LinkedHashSet<>(java.util.Arrays.asList(p.getOrDefault("no_ad_usergroup", "").split(",")));
        noAds.remove("");
        boolean adFree = !java.util.Collections.disjoint(noAds, java.util.Arrays.asList(p.getOrDefault("in_usergroup", "").split(",")));
        boolean banner = "1".equals(p.get("can_300x250")) || "1".equals(p.get("can_300x100"));
        Map<String, Object> config = new LinkedHashMap<>();
        Map<String, Object> byId = new LinkedHashMap<>();
        for (Map<String, Object> c : adFree ? new ArrayList<Map<String, Object>>() : campaigns(fid)) {
            String type = String.valueOf(c.get("type"));
            boolean shown = "dfp".equals(type) || "admob".equals(type)
                    ? banner && "1".equals(p.get("can_" + type)) && ("".equals(c.get("size")) || "1".equals(p.get("can_300x100")))
                    : "1".equals(p.get("can_native"));
            if (shown) {
                @SuppressWarnings("unchecked")
                Map<String, Object> place = (Map<String, Object>) config.computeIfAbsent(String.valueOf(c.get("place")), k -> new LinkedHashMap<>());
                @SuppressWarnings("unchecked")
                List<Object> ids = (List<Object>) place.computeIfAbsent(String.valueOf(c.get("location")), k -> new ArrayList<>());
                ids.add(c.get("cid"));
                Map<String, Object> campaign = new LinkedHashMap<>(c);
                campaign.remove("place");
                byId.put(String.valueOf(c.get("cid")), campaign);
            }
        }
        config.put("campaigns", byId);
        return ok(config);
    }

    private static final String[] PUSH_FLAGS = {"all", "pm", "sub", "thank", "quote", "tag", "newtopic", "blog", "blog_sub"};

    private Map<String, Integer> pushFor(Account me, String fid) {
        return me.push.computeIfAbsent(fid, k -> {
            Map<String, Integer> m = new LinkedHashMap<>();
            for (String f : PUSH_FLAGS) {
                m.put(f, 1);
            }
            return m;
        });
    }

    private Map<String, Object> pushSettings(Account me, boolean single) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (single) {
            data.put("settings", pushFor(me, String.valueOf(FORUM_ID)));
            return ok(data);
        }
        List<Object> list = new ArrayList<>();
        for (int id : me.forums) {
            Map<String, Object> m = new LinkedHashMap<>(pushFor(me, String.valueOf(id)));
            m.put("fid", String.valueOf(id));
            list.add(m);
        }
        data.put("settings", list);
        return ok(data);
    }

    /**
     * Stores one of the caller's settings (e.g. AF_TOPIC=0); user info lists them under "settings".
     * A block (block=7, or block_7=1 from chat; block=-7 unblocks) is kept as the setting "block",
     * the blocked au_ids joined by commas.
     */
    private Map<String, Object> addSetting(Account me, String name, String value) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (name == null || name.isEmpty() || value == null) {
            return error(32, "A setting name and value are needed");
        }
        if ("block".equals(name) || name.startsWith("block_")) {
            int id = "block".equals(name) ? toInt(value, 0) : toInt(name.substring(6), 0) * (toInt(value, 0) > 0 ? 1 : -1);
            if (id > 0) {
                me.blocked.add(id);
            } else {
                me.blocked.remove(-id);
            }
            name = "block";
            value = String.join(",", me.blocked.stream().map(String::valueOf).toArray(String[]::new));
        }
        me.settings.put(name, value);
        return ok(new LinkedHashMap<>(me.settings));
    }

    /** The public details of each listed user (comma-separated au_ids); unknown ids are left out. */
    private Map<String, Object> usersInfo(String ids) {
        Map<String, Object> m = ok(null);
        List<Object> list = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            Account a = accounts.get(toInt(id.trim(), 0));
            if (a != null) {
                list.add(basic(a));
            }
        }
        m.put("data", list);
        return m;
    }

    /**
     * A chat room with the invitees (comma-separated au_ids): one invitee gives the one-to-one room
     * "0-<low id>-<high id>", reused when it exists; more give a new "invitegroup" room.
     */
    private Map<String, Object> createRoom(Account me, String inviteeIds) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        List<Integer> ids = new ArrayList<>();
        for (String id : (inviteeIds == null ? "" : inviteeIds).split(",")) {
            int auId = toInt(id.trim(), 0);
            if (accounts.containsKey(auId) && auId != me.auId && !ids.contains(auId)) {
                ids.add(auId);
            }
        }
        if (ids.isEmpty()) {
            return error(31, "No one to chat with");
        }
        String id = ids.size() == 1
                ? "0-" + Math.min(me.auId, ids.get(0)) + "-" + Math.max(me.auId, ids.get(0))
                : "g" + (rooms.size() + 1);
        Room room = rooms.get(id);
        boolean created = room == null;
        if (created) {
            room = new Room();
            room.id = id;
            room.type = ids.size() == 1 ? "1to1" : "invitegroup";
            room.name = "";
            room.description = "";
            room.ownerId = me.auId;
            room.members.add(me.auId);
            room.members.addAll(ids);
            rooms.put(id, room);
        }
        chat.publish(room);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rid", room.id);
        data.put("type", room.type);
        data.put("name", room.name);
        data.put("new_room", created);
        data.put("users", new ArrayList<Object>(room.members));
        return ok(data);
    }

    /**
     * An image posted in a room the caller is in: stored like an upload and listed in the room's
     * gallery; the thumbnail is the image itself, with its size when it can be read.
     */
    private Map<String, Object> chatImage(Account me, String roomId, String messageId, StandinHttp.Part file) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        Map<String, Object> data = upload(me, file, false);
        if (!Boolean.TRUE.equals(data.get("status"))) {
            return data;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> image = (Map<String, Object>) data.get("data");
        int width = 0;
        int height = 0;
        try {
            java.awt.image.BufferedImage read = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file.data));
            if (read != null) {
                width = read.getWidth();
                height = read.getHeight();
            }
        } catch (IOException ignored) {
        }
        image.put("thumb_url", image.get("url"));
        image.put("thumb_width", width);
        image.put("thumb_height", height);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("room_id", room.id);
        item.put("room_type", room.type);
        item.put("msg_id", messageId == null ? "" : messageId);
        item.put("msg_uid", String.valueOf(me.auId));
        item.put("url", image.get("url"));
        item.put("thumbnail", image.get("url"));
        item.put("time", System.currentTimeMillis() / 1000);
        room.images.add(item);
        return data;
    }

    /** One page of the images posted in a room the caller is in, newest first. */
    private Map<String, Object> listRoomImages(Account me, String roomId, int page, int perPage) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        List<Object> list = new ArrayList<>();
        for (int i = room.images.size() - 1 - (page - 1) * perPage; i >= 0 && list.size() < perPage; i--) {
            list.add(room.images.get(i));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total", room.images.size());
        return ok(data);
    }

    /** The room with this id when the caller is in it, else null. */
    private Room memberRoom(Account me, String roomId) {
        Room room = roomId == null ? null : rooms.get(roomId);
        return room != null && room.members.contains(me.auId) ? room : null;
    }

    /**
     * The members of a room the caller is in under "list"; with mod_only just its owner. The
     * owner has role 1, the others role 0.
     */
    private Map<String, Object> listRoomUsers(Account me, String roomId, boolean modOnly) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        List<Object> list = new ArrayList<>();
        for (int auId : room.members) {
            Account a = accounts.get(auId);
            if (a != null && (!modOnly || auId == room.ownerId)) {
                Map<String, Object> m = basic(a);
                m.put("role", auId == room.ownerId ? 1 : 0);
                if (room.id.equals("forum-group-chat-" + FORUM_ID) && a.forums.contains(FORUM_ID)) {
                    // in a forum's room a member shows under their forum account
                    m.put("forum_username", forumAccount(a, FORUM_ID).get("username"));
                    m.put("fuid", a.auId);
                }
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("total", list.size());
        return ok(data);
    }

    /** Stores the name, logo or description the room's owner sends, or clears its messages. */
    private Map<String, Object> updateRoom(Account me, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, p.get("room_id"));
        if (room != null && p.get("hide") != null) {
            // hiding is each member's own setting
            room.hides.put(me.auId, toInt(p.get("hide"), 0));
            return ok(new LinkedHashMap<>());
        }
        if (room == null || room.ownerId != me.auId) {
            return error(403, "Only the room's owner can change it");
        }
        if (p.get("name") != null) {
            room.name = p.get("name");
        }
        if (p.get("logo") != null) {
            room.logo = p.get("logo");
        }
        if (p.get("description") != null) {
            room.description = p.get("description");
        }
        if ("1".equals(p.get("clear_room"))) {
            room.clearTime = System.currentTimeMillis() / 1000;
            chat.cleared(room);
        }
        chat.publish(room);
        return ok(new LinkedHashMap<>());
    }

    /** The caller has read the room (or, with all, every room they are in) up to now. */
    private Map<String, Object> markRoomRead(Account me, String roomId, boolean all) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        for (Room r : rooms.values()) {
            if (r.members.contains(me.auId) && (all || r.id.equals(roomId))) {
                r.readTimes.put(me.auId, System.currentTimeMillis() / 1000);
            }
        }
        return ok(new LinkedHashMap<>());
    }

    /** The room's owner removes another member from it. */
    private Map<String, Object> banUser(Account me, String roomId, int target) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null || room.ownerId != me.auId || target == me.auId) {
            return error(403, "Only the room's owner can remove a member");
        }
        if (!room.members.remove(target)) {
            return error(404, "No such member");
        }
        room.banned.add(target);
        chat.left(room, target);
        chat.publish(room);
        return ok(new LinkedHashMap<>());
    }

    /**
     * A member of a group room adds the invitees (comma-separated au_ids); answers the room's name
     * and the au_ids newly added under "users".
     */
    private Map<String, Object> inviteUsers(Account me, String roomId, String inviteeIds) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null || !"invitegroup".equals(room.type)) {
            return error(404, "No such group room");
        }
        List<Object> added = new ArrayList<>();
        for (String id : (inviteeIds == null ? "" : inviteeIds).split(",")) {
            int auId = toInt(id.trim(), 0);
            if (accounts.containsKey(auId) && room.members.add(auId)) {
                added.add(auId);
            }
        }
        chat.publish(room);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", room.name);
        data.put("users", added);
        return ok(data);
    }

    /** The caller leaves a room. */
    private Map<String, Object> leaveRoom(Account me, String roomId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        room.members.remove(me.auId);
        chat.left(room, me.auId);
        chat.publish(room);
        return ok(new LinkedHashMap<>());
    }

    /** Marks a message of a room the caller is in as deleted. */
    private Map<String, Object> deleteMessage(Account me, String roomId, String messageId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = memberRoom(me, roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        if (messageId == null || messageId.isEmpty()) {
            return error(50, "No message");
        }
        room.deletedMessages.add(messageId);
        chat.deleted(room, messageId);
        return ok(new LinkedHashMap<>());
    }

    /**
     * A sign-in code (dynamic token) for the caller on a forum, which the forum's sign_in takes for
     * the caller's email.
     */
    private Map<String, Object> dynamicToken(Account me) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        String code = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        if (forumServer != null) {
            forumServer.grantSsoCode(code, me.email);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("dynamic_token", code);
        return ok(data);
    }

    /**
     * A chat sign-in token: a custom token (JWT) whose payload names the caller's au_id as "uid".
     * It is not signed; the Firebase Auth stand-in reads only the payload.
     */
    private Map<String, Object> chatToken(Account me) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String header = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = enc.encodeToString(("{\"uid\":\"" + me.auId + "\"}").getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("auth_token", header + "." + payload + ".unsigned");
        return ok(data);
    }

    /** Stores the profile fields the caller sends (e.g. gdpr, username, birthday, remove_avatar); a taken user name is refused. */
    private Map<String, Object> updateProfile(Account me, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        String username = p.get("username");
        if (username != null) {
            for (Account a : accounts.values()) {
                if (a != me && a.username.equalsIgnoreCase(username)) {
                    return error(22, "This user name is taken");
                }
            }
            me.username = username;
        }
        if (p.get("gdpr") != null) {
            me.settings.put("gdpr", p.get("gdpr"));
        }
        if (p.get("birthday") != null) {
            me.settings.put("birthday", p.get("birthday"));
        }
        if ("1".equals(p.get("remove_avatar"))) {
            me.avatar = "";
        }
        return ok(basic(me));
    }

    private Map<String, Object> updatePush(Account me, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Map<String, Integer> flags = pushFor(me, p.getOrDefault("fid", String.valueOf(FORUM_ID)));
        for (String f : PUSH_FLAGS) {
            if (p.containsKey(f)) {
                flags.put(f, toInt(p.get(f), 1));
            }
        }
        return ok(new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- tags and rooms

    private Map<String, Object> tagJson(Account me, int id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("tag", tagNames.get(id));
        m.put("tag_display", tagNames.get(id));
        m.put("is_subscribed", me != null && me.tags.contains(id));
        return m;
    }

    private Map<String, Object> tags(Account me) {
        List<Object> list = new ArrayList<>();
        for (int id : tagNames.keySet()) {
            list.add(tagJson(me, id));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tags", list);
        return ok(data);
    }

    /** Tags come as ids or names, comma-separated. */
    private Map<String, Object> changeTags(Account me, String tags, boolean on) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (tags == null || tags.trim().isEmpty()) {
            return error(40, "No tags");
        }
        for (String t : tags.split(",")) {
            int id = toInt(t.trim(), 0);
            for (Map.Entry<Integer, String> e : tagNames.entrySet()) {
                if (e.getValue().equalsIgnoreCase(t.trim())) {
                    id = e.getKey();
                }
            }
            if (!tagNames.containsKey(id)) {
                id = tagNames.size() + 1;
                tagNames.put(id, t.trim());
            }
            if (on) {
                me.tags.add(id);
            } else {
                me.tags.remove(id);
            }
        }
        return ok(new LinkedHashMap<>());
    }

    /**
     * The caller's chat rooms as a list, or, with a room id, that one room as an object (the app
     * reads "data" as an array for the list and as an object for one room).
     */
    private Map<String, Object> listRooms(Account me, String roomId) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        boolean one = roomId != null && !roomId.isEmpty();
        List<Object> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.members.contains(me.auId) && (!one || r.id.equals(roomId))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("room_id", r.id);
                m.put("room_type", r.type);
                m.put("room_name", "1to1".equals(r.type) ? partnerName(me, r) : r.name);
                m.put("room_logo", r.logo);
                m.put("room_description", r.description);
                m.put("room_creator", String.valueOf(r.ownerId));
                m.put("room_owner", r.ownerId == me.auId);
                m.put("room_members", r.members.size());
                m.put("room_public", "group".equals(r.type));
                m.put("room_files", r.images.size());
                m.put("user_read", r.readTimes.getOrDefault(me.auId, r.created));
                m.put("user_hide", r.hides.getOrDefault(me.auId, 0));
                m.put("user_push", !"1".equals(me.settings.get("mute_room_" + r.id)));
                m.put("room_clear_time", r.clearTime);
                if (!r.lastText.isEmpty() && r.lastTime >= r.clearTime) {
                    m.put("msg_text", r.lastText);
                    m.put("msg_uid", String.valueOf(r.lastUid));
                    m.put("msg_time", r.lastTime);
                }
                list.add(m);
            }
        }
        if (one) {
            return list.isEmpty() ? error(404, "No such room") : ok(list.get(0));
        }
        return ok(list);
    }

    /** The name of the other person of a one-to-one room ("0-LOW-HIGH"). */
    private String partnerName(Account me, Room r) {
        for (String id : r.id.substring(2).split("-")) {
            Account a = accounts.get(toInt(id, 0));
            if (a != null && a != me) {
                return a.username;
            }
        }
        return "";
    }

    /**
     * The caller joins a room by its id, as from a link to it: a member is answered the room; in
     * the forum's room a member of the forum is added. Others are refused: one the owner removed
     * (2430), one not in the forum (2416 before signing in to the forum, 2418 after, when the
     * request names it), and anyone else in another room.
     */
    private Map<String, Object> addRoom(Account me, String roomId, String fid) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Room room = roomId == null ? null : rooms.get(roomId);
        if (room == null) {
            return error(404, "No such room");
        }
        if (room.banned.contains(me.auId)) {
            return error(2430, "You are banned from this chat room");
        }
        if (!room.members.contains(me.auId)) {
            if (!room.id.equals("forum-group-chat-" + FORUM_ID)) {
                return error(403, "This room is for its members only");
            }
            if (!me.forums.contains(FORUM_ID)) {
                return fid == null || fid.isEmpty() ? error(2416, "Please sign in to the forum")
                        : error(2418, "This chat room is for forum members only");
            }
            room.members.add(me.auId);
            chat.publish(room);
        }
        return listRooms(me, room.id);
    }

    /**
     * Users whose name holds the text (any case), other than the caller: their accounts under
     * "tapatalk", and under "forums" those in the forum with their forum account.
     */
    private Map<String, Object> groupSearch(Account me, String username) {
        String q = username == null ? "" : username.toLowerCase();
        List<Object> tapatalk = new ArrayList<>();
        List<Object> forumUsers = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a != me && !q.isEmpty() && a.username.toLowerCase().contains(q)) {
                tapatalk.add(basic(a));
                if (a.forums.contains(FORUM_ID)) {
                    Map<String, Object> m = basic(a);
                    m.put("forum_username", forumAccount(a, FORUM_ID).get("username"));
                    m.put("uid", forumAccount(a, FORUM_ID).get("uid"));
                    forumUsers.add(m);
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tapatalk", tapatalk);
        List<Object> forums = new ArrayList<>();
        if (!forumUsers.isEmpty()) {
            Map<String, Object> forum = new LinkedHashMap<>();
            forum.put("fid", FORUM_ID);
            forum.put("forum_name", forumJson(FORUM_ID).get("name"));
            forum.put("items", forumUsers);
            forums.add(forum);
        }
        data.put("forums", forums);
        return ok(data);
    }

    // ---------------------------------------------------------------- uploads

    private Map<String, Object> upload(Account me, StandinHttp.Part file, boolean avatar) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        if (file == null || file.data.length == 0) {
            return error(50, "No file");
        }
        String url = keep(file);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", url);
        data.put("share_url", url);
        if (avatar) {
            me.avatar = url;
            data.put("avatar", url);
        }
        return ok(data);
    }

    /** Keeps an uploaded file and answers the address it is served at. */
    private String keep(StandinHttp.Part file) {
        String id = Long.toHexString(random.nextLong());
        files.put(id, file.data);
        fileTypes.put(id, file.contentType);
        return baseUrl + "/files/" + id;
    }

    // ---------------------------------------------------------------- groups

    private Map<String, Object> groupJson(Group g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("url", (forumUrl == null ? "" : forumUrl) + "/g/" + g.handle);
        m.put("description", g.description);
        m.put("logo", g.logo);
        m.put("header_img_url", g.cover);
        m.put("color", g.color);
        m.put("ttg", 1);
        m.put("type", "forum");
        m.put("mobiquo_dir", "mobiquo");
        m.put("ext", "php");
        m.put("version", "standin_1.0");
        m.put("api_level", 4);
        m.put("pm_enable", true);
        m.put("push", false);
        m.put("welcome_message", g.welcomeMessage);
        m.put("enable_welcome_message", g.welcomeMessageEnabled);
        return m;
    }

    private Group groupByHandle(String handle) {
        for (Group g : groups.values()) {
            if (g.handle.equalsIgnoreCase(handle)) {
                return g;
            }
        }
        return null;
    }

    private static boolean validHandle(String handle) {
        return handle != null && handle.matches("[a-z0-9]{3,50}");
    }

    /** A free id passes; a taken one fails with the first free id made by adding a number. */
    private Map<String, Object> verifyName(String handle) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (!validHandle(handle)) {
            data.put("result", false);
            data.put("error", "An id of 3 to 50 lowercase letters and digits is needed");
        } else if (groupByHandle(handle) != null) {
            int n = 2;
            while (groupByHandle(handle + n) != null) {
                n++;
            }
            data.put("result", false);
            data.put("error", "This id is taken");
            data.put("suggest", handle + n);
        } else {
            data.put("result", true);
        }
        return ok(data);
    }

    /** The caller owns and joins the new group. */
    private Map<String, Object> createGroup(Account me, Map<String, String> p) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        String name = p.get("name") == null ? "" : p.get("name").trim();
        String handle = p.get("handle");
        if (name.length() < 3 || name.length() > 50) {
            return error(60, "The name must be 3 to 50 characters long");
        }
        if (!validHandle(handle) || groupByHandle(handle) != null) {
            return error(61, "This id can't be used");
        }
        Group g = new Group();
        g.id = nextGroupId++;
        g.ownerId = me.auId;
        g.name = name;
        g.handle = handle;
        g.color = p.getOrDefault("color", "");
        g.cover = p.getOrDefault("cover", "");
        g.logo = p.getOrDefault("logo", "");
        g.approve = toInt(p.get("g_approve"), 0) == 1;
        g.memberOnly = toInt(p.get("g_memberonly"), 0) == 1;
        groups.put(g.id, g);
        me.forums.add(g.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("forum", groupJson(g));
        return ok(data);
    }

    private Map<String, Object> groupSettings(Account me, int fid) {
        Group g = groups.get(fid);
        if (g == null) {
            return error(404, "No such group");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("logo", g.logo);
        data.put("header_img", g.cover);
        data.put("name", g.name);
        data.put("description", g.description);
        data.put("color", g.color);
        data.put("welcome_message", g.welcomeMessage);
        data.put("welcome_message_enable", g.welcomeMessageEnabled);
        data.put("can_delete", me != null && me.auId == g.ownerId);
        return ok(data);
    }

    private static Map<String, Object> fieldResult(boolean result, String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        if (!result) {
            m.put("error", error);
        }
        return m;
    }

    /**
     * The owner changes one field, uploads the logo ("forum_logo") or cover ("header_photo") as
     * a file, or removes the logo, the cover or the whole group ("remove"). Each answer sits
     * under the name of what was changed.
     */
    private Map<String, Object> updateGroup(Account me, int fid, Map<String, String> p, StandinHttp.Part file) {
        if (me == null) {
            return error(111, "Invalid token");
        }
        Group g = groups.get(fid);
        if (g == null) {
            return error(404, "No such group");
        }
        if (g.ownerId != me.auId) {
            return error(403, "Only the group's owner can change it");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (file != null) {
            if (file.data.length == 0) {
                return error(50, "No file");
            }
            String id = Long.toHexString(random.nextLong());
            files.put(id, file.data);
            fileTypes.put(id, file.contentType);
            String url = baseUrl + "/files/" + id;
            Map<String, Object> result = new LinkedHashMap<>();
            if ("header_photo".equals(file.name)) {
                g.cover = url;
                result.put("s3_src_cover", url);
                data.put("forum_cover_s3_result", result);
            } else {
                g.logo = url;
                result.put("s3_src_90", url);
                data.put("forum_logo_s3_result", result);
            }
            return ok(data);
        }
        if (p.containsKey("name")) {
            String name = p.get("name").trim();
            boolean valid = name.length() >= 3 && name.length() <= 25;
            if (valid) {
                g.name = name;
            }
            data.put("name", fieldResult(valid, "The name must be 3 to 25 characters long"));
        }
        if (p.containsKey("description")) {
            boolean valid = p.get("description").length() <= 150;
            if (valid) {
                g.description = p.get("description");
            }
            data.put("description", fieldResult(valid, "The description is too long"));
        }
        if (p.containsKey("color")) {
            boolean valid = p.get("color").matches("#[0-9a-fA-F]{6}");
            if (valid) {
                g.color = p.get("color");
            }
            data.put("color", fieldResult(valid, "Not a color"));
        }
        if (p.containsKey("welcome_message")) {
            boolean valid = p.get("welcome_message").length() <= 2048;
            if (valid) {
                g.welcomeMessage = p.get("welcome_message");
            }
            data.put("welcome_message", fieldResult(valid, "The welcome message is too long"));
        }
        if (p.containsKey("welcome_message_enable")) {
            g.welcomeMessageEnabled = toInt(p.get("welcome_message_enable"), 0) == 1;
            data.put("welcome_message_enable", fieldResult(true, ""));
        }
        if (p.containsKey("remove")) {
            String what = p.get("remove");
            Map<String, Object> result = fieldResult(true, "");
            if ("logo".equals(what)) {
                g.logo = "";
            } else if ("cover".equals(what)) {
                g.cover = "";
            } else if ("group".equals(what)) {
                groups.remove(g.id);
                for (Account a : accounts.values()) {
                    a.forums.remove(g.id);
                }
                result.put("status", "deleted");
            } else {
                result = fieldResult(false, "Nothing to remove");
            }
            data.put("remove", result);
        }
        if (data.isEmpty()) {
            return error(62, "Nothing to change");
        }
        return ok(data);
    }

    // ---------------------------------------------------------------- replies

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", true);
        m.put("code", 0);
        m.put("description", "");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> error(int code, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", false);
        m.put("code", code);
        m.put("description", description);
        m.put("detail", description);
        m.put("data", new LinkedHashMap<>());
        return m;
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
