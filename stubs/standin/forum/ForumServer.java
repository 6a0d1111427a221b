// Stand-in for the forum server: a loopback HTTP server speaking the forum's XML-RPC API
// (mobiquo endpoint) over an in-memory board, and its site's CMS (the blog's articles, in JSON),
// for tests and local runs.
package standin.forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandinHttp;
import standin.directory.Json;
import standin.forum.ForumData.Article;
import standin.forum.ForumData.Attachment;
import standin.forum.ForumData.ConvMessage;
import standin.forum.ForumData.Conversation;
import standin.forum.ForumData.Forum;
import standin.forum.ForumData.Message;
import standin.forum.ForumData.Post;
import standin.forum.ForumData.Topic;
import standin.forum.ForumData.User;
import standin.forum.XmlRpcCodec.Bytes;

/**
 * Answers POSTs to {@code <base>/<folder>/mobiquo.<ext>} (any path whose last part starts with
 * "mobiquo") as XML-RPC calls, multipart POSTs (attachment and avatar uploads) on any path, and
 * GETs of {@code avatar.php?user_id=} and {@code attachment.php?id=}, and, as the site's CMS
 * ({@link #getCmsUrl}), GETs of {@code index.php?tapatalk=blogs} and {@code tapatalk=blog} in JSON.
 * Login sets the cookie {@value #COOKIE}; later calls are made as the user that cookie names.
 */
public class ForumServer {

    static final String COOKIE = "mobiquo_sid";
    private static final int PAGE = 20;

    /**
     * The board is held only in memory and seeded afresh by each constructor call, so nothing
     * survives a restart. A real forum keeps its board in a database.
     */
    private final ForumData data = new ForumData();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;
    /** Sign-in codes (dynamic tokens) the directory issued, each with the email of the app account it vouches for. */
    private final Map<String, String> ssoCodes = new HashMap<>();
    /** What get_config answers as guest_okay: false makes a board that refuses guests. */
    public volatile boolean guestOkay = true;
    /** True makes a moderator log in as moderator (login_mod) once before moderating; till then is_login_mod is false. */
    public volatile boolean modLoginRequired = false;
    /** The ids of the moderators that logged in as moderator. */
    private final List<Integer> modLoggedIn = Collections.synchronizedList(new ArrayList<Integer>());

    public ForumServer() {
        data.seed();
    }

    /** Starts on a free loopback port and returns the forum url (the app's forum address). */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/forum";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address of the forum site's CMS (its blog), which this server also answers. */
    public String getCmsUrl() {
        return baseUrl + "/cms";
    }

    /** The mobiquo endpoint for the default folder and extension ("mobiquo", "php"). */
    public String getEndpoint() {
        return baseUrl + "/mobiquo/mobiquo.php";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if ("GET".equals(ex.getRequestMethod()) && last.startsWith("index")) {
                serveCms(ex);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, last);
                return;
            }
            byte[] body = StandinHttp.readBody(ex);
            User viewer;
            synchronized (data) {
                viewer = viewer(ex);
            }
            String boundary = StandinHttp.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
            Object result;
            Reply reply = new Reply();
            if (boundary != null) {
                synchronized (data) {
                    result = upload(viewer, StandinHttp.parseMultipart(body, boundary));
                }
            } else if (last.startsWith("mobiquo")) {
                XmlRpcCodec.Call call;
                try {
                    call = XmlRpcCodec.parseCall(body);
                } catch (Exception e) {
                    sendXml(ex, XmlRpcCodec.writeFault(-32700, "parse error"), viewer);
                    return;
                }
                synchronized (data) {
                    result = dispatch(call.method, call.params, viewer, reply);
                }
                if (result == null) {
                    sendXml(ex, XmlRpcCodec.writeFault(-32601, "unknown method " + call.method), viewer);
                    return;
                }
            } else {
                StandinHttp.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            if (reply.cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie);
            }
            sendXml(ex, XmlRpcCodec.writeResponse(result), reply.loggedOut ? null : reply.loggedIn != null ? reply.loggedIn : viewer);
        } catch (RuntimeException e) {
            sendXml(ex, XmlRpcCodec.writeFault(-32500, String.valueOf(e)), null);
        }
    }

    /** Per-call changes to the session the handler sends back. */
    private static class Reply {
        String cookie;
        User loggedIn;
        boolean loggedOut;
    }

    private void sendXml(HttpExchange ex, byte[] xml, User viewer) throws IOException {
        ex.getResponseHeaders().set("Mobiquo_is_login", String.valueOf(viewer != null));
        StandinHttp.send(ex, 200, "text/xml; charset=UTF-8", xml);
    }

    private User viewer(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] nv = c.trim().split("=", 2);
                if (nv.length == 2 && COOKIE.equals(nv[0].trim())) {
                    Integer id = data.sessions.get(nv[1].trim());
                    if (id != null) {
                        User u = data.users.get(id);
                        u.lastActivity = new Date();
                        return u;
                    }
                }
            }
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String last) throws IOException {
        Map<String, String> q = new HashMap<>();
        StandinHttp.parseForm(ex.getRequestURI().getRawQuery(), q);
        Attachment a = null;
        synchronized (data) {
            if (last.startsWith("avatar")) {
                User u = data.users.get(toInt(q.get("user_id"), -1));
                a = u == null || u.avatarId == null ? null : data.attachments.get(u.avatarId);
            } else if (last.startsWith("attachment")) {
                a = data.attachments.get(q.get("id"));
            }
        }
        if (a == null) {
            StandinHttp.send(ex, 404, "text/plain", new byte[0]);
        } else {
            StandinHttp.send(ex, 200, a.contentType == null ? "application/octet-stream" : a.contentType, a.data);
        }
    }

    private void serveCms(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        StandinHttp.parseForm(ex.getRequestURI().getRawQuery(), q);
        Map<String, Object> answer = cms(q);
        if (answer == null) {
            StandinHttp.send(ex, 404, "application/json", new byte[0]);
        } else {
            StandinHttp.send(ex, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The CMS's answer to its query, null for none: tapatalk=blogs lists the articles newest
     * first, perpage a page (page from 1); {@code tapatalk=blog&blog_id=} gives one article in full.
     */
    public Map<String, Object> cms(Map<String, String> q) {
        Map<String, Object> result = new LinkedHashMap<>();
        if ("blogs".equals(q.get("tapatalk"))) {
            int perPage = Math.max(1, toInt(q.get("perpage"), 10));
            int start = (Math.max(1, toInt(q.get("page"), 1)) - 1) * perPage;
            result.put("blogs", page(articleSummaries(), start, start + perPage - 1));
        } else if ("blog".equals(q.get("tapatalk"))) {
            Article a;
            synchronized (data) {
                a = data.articles.get(q.get("blog_id"));
            }
            if (a == null) {
                return null;
            }
            Map<String, Object> blog = articleSummary(a);
            blog.put("content", a.content);
            Map<String, Object> author = new LinkedHashMap<>();
            author.put("user_id", String.valueOf(a.authorId));
            author.put("name", a.authorName);
            blog.put("author", author);
            result.put("blog", blog);
        } else {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        return m;
    }

    // ---------------------------------------------------------------- dispatch

    private Object dispatch(String method, Object[] p, User me, Reply reply) {
        switch (method) {
            case "get_config":
                return config();
            case "login":
                return login(stringParam(p, 0), stringParam(p, 1), reply);
            case "sign_in":
                return signIn(stringParam(p, 1), stringParam(p, 3), stringParam(p, 4), reply);
            case "login_mod":
                return loginMod(me, stringParam(p, 0), stringParam(p, 1));
            case "login_forum":
                return loginForum(me, stringParam(p, 0), stringParam(p, 1));
            case "logout_user":
                if (me != null) {
                    data.sessions.values().removeIf(id -> id == me.id);
                    me.unlockedForums.clear();
                }
                reply.cookie = "deleted";
                reply.loggedOut = true;
                return ok("");
            case "get_forum":
                return getForum(me, boolParam(p, 0, false), stringParam(p, 1));
            case "get_topic":
                return getTopic(me, stringParam(p, 0), intParam(p, 1, 0), intParam(p, 2, PAGE - 1), stringParam(p, 3));
            case "get_thread":
                return getThread(me, stringParam(p, 0), intParam(p, 1, 0), intParam(p, 2, PAGE - 1), -1);
            case "get_thread_by_unread":
                return threadByUnread(me, stringParam(p, 0), intParam(p, 1, PAGE));
            case "get_thread_by_post":
                return threadByPost(me, stringParam(p, 0), intParam(p, 1, PAGE));
            case "get_announcement":
                return announcement(me, stringParam(p, 0));
            case "new_topic":
                // a guest's name follows the custom extra, or takes its place when there is none
                return newTopic(me, stringParam(p, 0), stringParam(p, 1), stringParam(p, 2), stringParam(p, 3), arr(p, 4), stringParam(p, map(p, 6) == null ? 6 : 7), map(p, 6));
            case "guest_new_topic":
                return newTopic(me, stringParam(p, 0), stringParam(p, 1), stringParam(p, 2), "", null, stringParam(p, 3), null);
            case "reply_post":
                return replyPost(me, stringParam(p, 1), stringParam(p, 2), stringParam(p, 3), arr(p, 4), null);
            case "guest_reply_post":
                return replyPost(me, stringParam(p, 1), "", stringParam(p, 2), null, stringParam(p, 3));
            case "get_raw_post":
                return rawPost(me, stringParam(p, 0));
            case "save_raw_post":
                return saveRawPost(me, stringParam(p, 0), stringParam(p, 1), stringParam(p, 2), arr(p, 4));
            case "get_quote_post":
                return quotePost(me, stringParam(p, 0));
            case "remove_attachment":
                return removeAttachment(me, stringParam(p, 0));
            case "like_post":
            case "unlike_post":
            case "thank_post":
                return react(me, method, stringParam(p, 0));
            case "vote":
            case "re_vote":
                return vote(me, stringParam(p, 0), arr(p, 1));
            case "mark_topic_read":
                return markTopicRead(me, arr(p, 0));
            case "mark_all_as_read":
                return markAllRead(me, stringParam(p, 0));
            case "subscribe_topic":
            case "unsubscribe_topic":
                return subscribeTopic(me, stringParam(p, 0), "subscribe_topic".equals(method));
            case "subscribe_forum":
            case "unsubscribe_forum":
                return subscribeForum(me, stringParam(p, 0), "subscribe_forum".equals(method));
            case "get_subscribed_topic":
                return subscribedTopics(me, intParam(p, 0, 0), intParam(p, 1, PAGE - 1));
            case "get_subscribed_forum":
                return subscribedForums(me);
            case "get_unread_topic":
                return topicList(me, "unread", null, intParam(p, 0, 0), intParam(p, 1, PAGE - 1));
            case "get_latest_topic":
                return topicList(me, "latest", null, intParam(p, 0, 0), intParam(p, 1, PAGE - 1));
            case "get_participated_topic":
                return topicList(me, "participated", findUser(stringParam(p, 0), stringParam(p, 4)), intParam(p, 1, 0), intParam(p, 2, PAGE - 1));
            case "search_topic":
                return searchTopics(me, stringParam(p, 0), null, false, stringParam(p, 3), intParam(p, 1, 0), intParam(p, 2, PAGE - 1));
            case "search_post":
                return searchPosts(me, stringParam(p, 0), null, null, null, stringParam(p, 3), intParam(p, 1, 0), intParam(p, 2, PAGE - 1));
            case "search":
                return search(me, map(p, 0));
            case "get_user_info":
                return userInfo(me, (stringParam(p, 0) == null || stringParam(p, 0).isEmpty()) && stringParam(p, 1) == null ? me : findUser(stringParam(p, 0), stringParam(p, 1)));
            case "get_user_topic":
                return userTopics(me, findUser(stringParam(p, 0), stringParam(p, 1)));
            case "get_user_reply_post":
                return userPosts(me, findUser(stringParam(p, 0), stringParam(p, 1)));
            case "update_profile":
                return updateProfile(me, map(p, 1));
            case "ignore_user":
                return ignoreUser(me, findUser(stringParam(p, 0), stringParam(p, 0)), intParam(p, 1, 1));
            case "get_online_users":
                return memberList(me, true, null, 0, 100);
            case "get_member_list":
                // start and last count from 1 (both included)
                return memberList(me, false, "search".equals(stringParam(p, 2)) ? stringParam(p, 3) : null, intParam(p, 0, 1) - 1, intParam(p, 1, PAGE) - 1);
            case "remove_avatar":
                if (me == null) {
                    return fail("Please log in");
                }
                me.avatarId = null;
                return ok("");
            case "get_inbox_stat":
                return inboxStat(me);
            case "get_box_info":
                return boxInfo(me);
            case "get_box":
                return box(me, stringParam(p, 0), intParam(p, 1, 0), intParam(p, 2, PAGE - 1));
            case "get_message":
                return message(me, stringParam(p, 0));
            case "create_message":
                return createMessage(me, arr(p, 0), stringParam(p, 1), stringParam(p, 2));
            case "delete_message":
                return deleteMessage(me, stringParam(p, 0));
            case "mark_pm_read":
                return markPmRead(me, stringParam(p, 0), true);
            case "mark_pm_unread":
                return markPmRead(me, stringParam(p, 0), false);
            case "search_user":
                return memberList(me, false, stringParam(p, 0), (intParam(p, 1, 1) - 1) * intParam(p, 2, PAGE), intParam(p, 1, 1) * intParam(p, 2, PAGE) - 1);
            case "get_conversations":
                return conversations(me, intParam(p, 0, 0), intParam(p, 1, PAGE - 1));
            case "get_conversation":
                return conversation(me, stringParam(p, 0), intParam(p, 1, 0), intParam(p, 2, PAGE - 1));
            case "new_conversation":
                return newConversation(me, arr(p, 0), stringParam(p, 1), stringParam(p, 2));
            case "reply_conversation":
                return replyConversation(me, stringParam(p, 0), stringParam(p, 1), arr(p, 3));
            case "get_quote_conversation":
                return quoteConversation(me, stringParam(p, 0), stringParam(p, 1));
            case "mark_conversation_unread":
                return markConversationUnread(me, stringParam(p, 0));
            case "delete_conversation":
                return deleteConversation(me, stringParam(p, 0));
            case "report_post":
                return reportPost(me, stringParam(p, 0), stringParam(p, 1));
            case "update_password":
                return updatePassword(me, p);
            case "update_email":
                return updateEmail(me, stringParam(p, 0), stringParam(p, 1));
            case "forget_password":
                return forgetPassword(stringParam(p, 0));
            case "get_url_by_id":
                return urlById(stringParam(p, 0), stringParam(p, 1));
            case "get_id_by_url":
                return idByUrl(stringParam(p, 0));
            default:
                if (method.startsWith("m_")) {
                    return moderate(me, method, p);
                }
                return null;
        }
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> config() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        // The version, limits and feature flags are fixed values here. A real forum server reports
        // those of its own installation and settings.
        m.put("version", "xf10_1.0"); // a XenForo plugin's version: the app's XenForo branches (lift ban, links, attachment tags) apply
        m.put("sys_version", "1.0");
        m.put("api_level", 4);
        m.put("max_poll_options", 10);
        m.put("max_jpg_size", 1048576);
        m.put("is_open", true);
        m.put("guest_okay", guestOkay);
        m.put("push", "0");
        m.put("min_search_length", 2);
        for (String flag : new String[]{"goto_post", "goto_unread", "mark_read", "mark_forum", "mark_topic_read",
                "subscribe_forum", "get_latest_topic", "get_participated_topic", "get_id_by_url", "get_url_by_id",
                "mod_approve", "mod_delete", "mod_report", "report_post", "can_unread", "announcement", "searchid",
                "advanced_search", "avatar", "emoji_support", "user_id", "like", "thank", "conversation",
                "inbox_stat", "get_forum_status", "multi_quote", "mark_pm_unread", "guest_search", "guest_whosonline",
                "get_member_list", "ignore_user", "delete_reason", "m_approve", "m_delete", "ban_delete_type", "ban_expires",
                "anonymous", "upload_avatar", "update_profile", "poll", "prefix_edit", "sso_login", "sso_signin",
                "tt_invite", "remove_avatar", "inactive_users"}) {
            m.put(flag, "1");
        }
        return m;
    }

    private Map<String, Object> login(String name, String password, Reply reply) {
        User u = data.userByName(name);
        if (u == null || !u.password.equals(password)) {
            Map<String, Object> m = fail("Invalid user name or password");
            m.put("status", "2");
            return m;
        }
        if (u.banned && (u.banExpires == 0 || u.banExpires * 1000L > System.currentTimeMillis())) {
            return fail("You have been banned" + (u.banReason == null || u.banReason.isEmpty() ? "" : ": " + u.banReason));
        }
        if (!u.approved) {
            Map<String, Object> m = fail("Your account is waiting for approval");
            m.put("status", "1");
            return m;
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        data.sessions.put(token, u.id);
        u.unlockedForums.clear();
        reply.cookie = token;
        reply.loggedIn = u;
        u.lastActivity = new Date();
        Map<String, Object> m = ok("");
        m.put("user_id", String.valueOf(u.id));
        m.put("username", new Bytes(u.name));
        m.put("login_name", new Bytes(u.name));
        m.put("email", new Bytes(u.email));
        m.put("user_type", new Bytes(userType(u)));
        m.put("usergroup_id", new Object[]{u.moderator ? "2" : "1"});
        m.put("icon_url", avatarUrl(u));
        m.put("post_count", data.postCount(u.id));
        m.put("can_pm", true);
        m.put("can_send_pm", true);
        m.put("can_moderate", u.moderator);
        m.put("can_search", true);
        m.put("can_whosonline", true);
        m.put("can_profile", true);
        m.put("can_upload_avatar", true);
        StringBuilder ignored = new StringBuilder();
        for (int id : u.ignored) {
            ignored.append(ignored.length() == 0 ? "" : ",").append(id);
        }
        m.put("ignored_uids", ignored.toString());
        m.put("max_attachment", 10);
        m.put("max_png_size", 1048576);
        m.put("max_jpg_size", 1048576);
        m.put("max_avatar_size", 1048576);
        return m;
    }

    /**
     * The directory calls this when it issues a sign-in code (dynamic token) to an app account, so
     * that sign_in takes the code for the account's email.
     */
    public void grantSsoCode(String code, String email) {
        synchronized (data) {
            ssoCodes.put(code, email);
        }
    }

    /**
     * Signs in with the app account (sign_in: token, code, email, user name, password): the code
     * must be one the directory issued; the forum user with that account's email is then signed in
     * as by login. An account with no forum user here is registered under the user name the call
     * names (with its password, else a random one) and signed in; with no name, or a name another
     * user has, it gets status "2".
     */
    private Map<String, Object> signIn(String code, String name, String password, Reply reply) {
        String email = code == null ? null : ssoCodes.get(code);
        if (email == null) {
            return fail("Invalid sign-in code");
        }
        for (User u : data.users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return login(u.name, u.password, reply);
            }
        }
        if (name != null && !name.isEmpty() && data.userByName(name) == null) {
            User u = data.addUser(name, password == null || password.isEmpty()
                    ? Long.toHexString(random.nextLong()) : password, email, false);
            return login(u.name, u.password, reply);
        }
        Map<String, Object> m = fail("No forum account uses this email");
        m.put("status", "2");
        return m;
    }

    /** Unlocks a password-protected forum for the caller's session. */
    private Map<String, Object> loginForum(User me, String forumId, String password) {
        Forum f = data.forums.get(forumId);
        if (f == null) {
            return fail("No such forum");
        }
        if (f.password != null && !f.password.equals(password)) {
            return fail("Wrong password");
        }
        if (me != null) {
            me.unlockedForums.add(f.id);
        }
        return ok("");
    }

    /** Whether the forum asks for its password and the caller's session has not given it. */
    private boolean locked(User me, Forum f) {
        return f != null && f.password != null && (me == null || !me.unlockedForums.contains(f.id));
    }

    private Map<String, Object> loginMod(User me, String name, String password) {
        if (me == null || !me.name.equalsIgnoreCase(name) || !me.password.equals(password)) {
            return fail("Invalid user name or password");
        }
        if (!me.moderator) {
            return fail("You are not a moderator");
        }
        modLoggedIn.add(me.id);
        return ok("");
    }

    private Map<String, Object> updatePassword(User me, Object[] p) {
        if (me == null) {
            return fail("Please log in");
        }
        if (p.length == 2) {
            if (!me.password.equals(stringParam(p, 0))) {
                return fail("The old password is wrong");
            }
            me.password = stringParam(p, 1);
        } else {
            me.password = stringParam(p, 0);
        }
        return ok("Password updated");
    }

    private Map<String, Object> updateEmail(User me, String email, String password) {
        if (me == null) {
            return fail("Please log in");
        }
        if (!me.password.equals(password)) {
            return fail("The password is wrong");
        }
        me.email = email;
        return ok("Email updated");
    }

    private Map<String, Object> forgetPassword(String name) {
        User u = data.userByName(name);
        if (u == null) {
            return fail("No such user");
        }
        // This stub sends no email; it only answers that one was sent. A real forum's password
        // reset mails the user.
        Map<String, Object> m = ok("An email has been sent to " + u.email);
        m.put("verified", false);
        return m;
    }

    private Map<String, Object> updateProfile(User me, Map<?, ?> fields) {
        if (me == null) {
            return fail("Please log in");
        }
        if (fields != null && fields.get("signature") != null) {
            // The app sends text fields URL-encoded.
            me.signature = java.net.URLDecoder.decode(str(fields.get("signature")), java.nio.charset.StandardCharsets.UTF_8);
        }
        return ok("Profile updated");
    }

    private Map<String, Object> ignoreUser(User me, User target, int mode) {
        if (me == null) {
            return fail("Please log in");
        }
        if (target == null) {
            return fail("No such user");
        }
        if (mode == 1) {
            me.ignored.add(target.id);
        } else {
            me.ignored.remove(target.id);
        }
        return ok("");
    }

    private User findUser(String nameOrId, String id) {
        User u = id == null ? null : data.users.get(toInt(id, -1));
        if (u == null && nameOrId != null) {
            u = data.userByName(nameOrId);
            if (u == null) {
                u = data.users.get(toInt(nameOrId, -1));
            }
        }
        return u;
    }

    // ---------------------------------------------------------------- forums and topics

    private Object getForum(User me, boolean description, String forumId) {
        List<Object> list = new ArrayList<>();
        String root = forumId == null || forumId.isEmpty() ? "-1" : forumId;
        for (Forum f : data.forums.values()) {
            if (f.parentId.equals(root)) {
                list.add(forumMap(me, f, description));
            }
        }
        return list;
    }

    private Map<String, Object> forumMap(User me, Forum f, boolean description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("forum_id", f.id);
        m.put("forum_name", new Bytes(f.name));
        if (description) {
            m.put("description", new Bytes(f.description));
        }
        m.put("parent_id", f.parentId);
        m.put("logo_url", "");
        m.put("url", "");
        m.put("sub_only", f.subOnly);
        m.put("is_protected", f.password != null);
        m.put("new_post", hasUnread(me, f));
        m.put("can_subscribe", me != null);
        m.put("is_subscribed", me != null && f.subscribers.contains(me.id));
        m.put("subscribe_mode", me != null && f.subscribers.contains(me.id) ? 1 : 0);
        m.put("can_create_poll", me != null);
        List<Object> children = new ArrayList<>();
        for (Forum c : data.forums.values()) {
            if (c.parentId.equals(f.id)) {
                children.add(forumMap(me, c, description));
            }
        }
        if (!children.isEmpty()) {
            m.put("child", children);
        }
        return m;
    }

    private boolean hasUnread(User me, Forum f) {
        if (me == null) {
            return false;
        }
        for (Topic t : data.topics.values()) {
            if (t.forumId.equals(f.id) && visible(me, t) && unread(me, t)) {
                return true;
            }
        }
        return false;
    }

    private Object getTopic(User me, String forumId, int start, int last, String mode) {
        Forum f = data.forums.get(forumId);
        if (f == null) {
            return fail("No such forum");
        }
        if (locked(me, f)) {
            return fail("This forum is password protected");
        }
        List<Topic> list = new ArrayList<>();
        int unreadSticky = 0;
        int unreadAnn = 0;
        for (Topic t : data.topics.values()) {
            if (!t.forumId.equals(forumId) || !visible(me, t)) {
                continue;
            }
            if (t.sticky && unread(me, t)) {
                unreadSticky++;
            }
            if (t.announcement && unread(me, t)) {
                unreadAnn++;
            }
            boolean wanted = "TOP".equals(mode) ? t.sticky : "ANN".equals(mode) ? t.announcement : !t.sticky && !t.announcement;
            if (wanted) {
                list.add(t);
            }
        }
        sortByLastPost(list);
        Map<String, Object> m = ok("");
        m.put("total_topic_num", list.size());
        m.put("forum_id", f.id);
        m.put("forum_name", new Bytes(f.name));
        m.put("can_post", !f.subOnly); // guests post too: the config offers anonymous (guest_new_topic)
        m.put("can_upload", me != null);
        m.put("can_create_poll", me != null && !f.subOnly);
        m.put("require_prefix", false);
        List<Object> prefixes = new ArrayList<>();
        for (String prefix : f.prefixes) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("prefix_id", prefix);
            one.put("prefix_display_name", new Bytes(prefix));
            prefixes.add(one);
        }
        m.put("prefixes", prefixes);
        m.put("unread_sticky_count", unreadSticky);
        m.put("unread_announce_count", unreadAnn);
        m.put("can_subscribe", me != null);
        m.put("is_subscribed", me != null && f.subscribers.contains(me.id));
        m.put("topics", topicMaps(me, page(list, start, last)));
        return m;
    }

    private Object getThread(User me, String topicId, int start, int last, int position) {
        Topic t = data.topics.get(topicId);
        if (t == null || !visible(me, t)) {
            return fail("No such topic");
        }
        List<Post> posts = visiblePosts(me, t);
        t.views++;
        List<Post> shown = page(posts, start, last);
        if (me != null && !shown.isEmpty()) {
            int read = posts.indexOf(shown.get(shown.size() - 1)) + 1;
            t.readCount.put(me.id, Math.max(read, t.readCount.getOrDefault(me.id, 0)));
        }
        if (me != null) {
            t.viewed.put(me.id, System.currentTimeMillis() / 1000);
        }
        Forum f = data.forums.get(t.forumId);
        Map<String, Object> m = ok("");
        m.put("total_post_num", posts.size());
        m.put("forum_id", t.forumId);
        m.put("forum_name", new Bytes(f == null ? "" : f.name));
        m.put("topic_id", t.id);
        m.put("topic_title", new Bytes(t.title));
        m.put("prefix", new Bytes(t.prefixId));
        m.put("topic_author_id", String.valueOf(t.authorId));
        m.put("topic_author_name", new Bytes(t.authorName));
        m.put("start_timestamp", String.valueOf(t.posts.get(0).time.getTime() / 1000));
        m.put("view_number", t.views);
        m.put("is_subscribed", me != null && t.subscribers.contains(me.id));
        m.put("can_subscribe", me != null);
        m.put("is_closed", t.closed);
        m.put("is_sticky", t.sticky);
        m.put("is_approved", t.approved);
        m.put("is_deleted", t.deleted);
        m.put("can_reply", me != null && (!t.closed || me.moderator));
        m.put("can_upload", me != null);
        putModRights(m, me);
        if (position > 0) {
            m.put("position", position);
        }
        List<Object> list = new ArrayList<>();
        for (Post p : shown) {
            list.add(postMap(me, t, p));
        }
        m.put("posts", list);
        if (!t.pollOptions.isEmpty()) {
            m.put("poll", poll(me, t));
        }
        return m;
    }

    private Object threadByUnread(User me, String topicId, int perPage) {
        Topic t = data.topics.get(topicId);
        if (t == null || !visible(me, t)) {
            return fail("No such topic");
        }
        int read = me == null ? 0 : t.readCount.getOrDefault(me.id, 0);
        int index = Math.min(read, visiblePosts(me, t).size() - 1);
        return threadPageOf(me, t, index, perPage);
    }

    private Object threadByPost(User me, String postId, int perPage) {
        Post p = data.posts.get(postId);
        Topic t = p == null ? null : data.topics.get(p.topicId);
        if (t == null || !visible(me, t)) {
            return fail("No such post");
        }
        return threadPageOf(me, t, Math.max(0, visiblePosts(me, t).indexOf(p)), perPage);
    }

    private Object threadPageOf(User me, Topic t, int index, int perPage) {
        int per = perPage <= 0 ? PAGE : perPage;
        int start = index / per * per;
        return getThread(me, t.id, start, start + per - 1, index + 1);
    }

    private Object announcement(User me, String forumId) {
        for (Topic t : data.topics.values()) {
            if (t.announcement && visible(me, t) && (forumId == null || forumId.isEmpty() || t.forumId.equals(forumId))) {
                return getThread(me, t.id, 0, PAGE - 1, -1);
            }
        }
        return fail("No announcement");
    }

    private Map<String, Object> poll(User me, Topic t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("poll_id", t.id);
        m.put("title", new Bytes(t.pollTitle.isEmpty() ? t.title : t.pollTitle));
        m.put("length", t.pollLength);
        List<Object> options = new ArrayList<>();
        for (int i = 0; i < t.pollOptions.size(); i++) {
            int votes = 0;
            for (List<Integer> v : t.pollVotes.values()) {
                if (v.contains(i + 1)) {
                    votes++;
                }
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("option_id", String.valueOf(i + 1));
            o.put("option_text", new Bytes(t.pollOptions.get(i)));
            o.put("vote_count", votes);
            options.add(o);
        }
        m.put("options", options);
        m.put("can_vote", me != null && !t.closed && !pollEnded(t));
        m.put("is_voted", me != null && t.pollVotes.containsKey(me.id));
        m.put("can_revoting", true);
        if (me != null && t.pollVotes.containsKey(me.id)) {
            List<Object> mine = new ArrayList<>();
            for (Integer id : t.pollVotes.get(me.id)) {
                mine.add(String.valueOf(id));
            }
            m.put("my_votes", mine);
        }
        m.put("total_votes", t.pollVotes.size());
        return m;
    }

    private Map<String, Object> vote(User me, String pollId, Object[] options) {
        Topic t = data.topics.get(pollId);
        if (me == null) {
            return fail("Please log in");
        }
        if (t == null || t.pollOptions.isEmpty()) {
            return fail("No such poll");
        }
        if (pollEnded(t)) {
            return fail("The poll has ended");
        }
        List<Integer> chosen = new ArrayList<>();
        for (Object o : options == null ? new Object[0] : options) {
            int id = toInt(str(o), -1);
            if (id < 1 || id > t.pollOptions.size()) {
                return fail("No such option");
            }
            chosen.add(id);
        }
        t.pollVotes.put(me.id, chosen);
        return ok("");
    }

    /** Whether the topic's poll has a run length that is over. */
    private static boolean pollEnded(Topic t) {
        return t.pollLength > 0 && System.currentTimeMillis() / 1000 >= t.posts.get(0).time.getTime() / 1000 + t.pollLength;
    }

    private Map<String, Object> newTopic(User me, String forumId, String subject, String body, String prefix,
                                         Object[] attachments, String guestName, Map<?, ?> extra) {
        Forum f = data.forums.get(forumId);
        if (f == null) {
            return fail("No such forum");
        }
        if (f.subOnly) {
            return fail("This forum only holds subforums");
        }
        if (me == null && (guestName == null || !guestOkay)) {
            return fail("Please log in");
        }
        if (subject == null || subject.trim().isEmpty() || body == null || body.trim().isEmpty()) {
            return fail("Subject and message must not be empty");
        }
        if (unknownAttachment(attachments)) {
            return fail("An attachment was not found; please upload it again");
        }
        User author = me != null ? me : guest(guestName);
        Topic t = data.addTopic(f.id, author, subject, body);
        t.prefixId = prefix == null ? "" : prefix;
        Post p = t.posts.get(0);
        attach(p.attachmentIds, attachments);
        // A poll comes in the custom extra as {"poll": {"poll_title", "poll_options": [...], "poll_length" (days)}}.
        Object poll = extra == null ? null : extra.get("poll");
        if (poll instanceof Map && ((Map<?, ?>) poll).get("poll_options") instanceof Object[]) {
            for (Object option : (Object[]) ((Map<?, ?>) poll).get("poll_options")) {
                t.pollOptions.add(str(option));
            }
            String title = str(((Map<?, ?>) poll).get("poll_title"));
            t.pollTitle = title == null ? "" : title.trim();
            t.pollLength = Math.max(0, toInt(str(((Map<?, ?>) poll).get("poll_length")), 0)) * 86400;
        }
        if (me != null) {
            t.subscribers.add(me.id);
            t.readCount.put(me.id, 1);
        }
        Map<String, Object> m = ok("");
        m.put("topic_id", t.id);
        m.put("post_id", p.id);
        m.put("state", 0);
        return m;
    }

    private Map<String, Object> replyPost(User me, String topicId, String subject, String body,
                                          Object[] attachments, String guestName) {
        Topic t = data.topics.get(topicId);
        if (t == null || !visible(me, t)) {
            return fail("No such topic");
        }
        if (me == null && (guestName == null || !guestOkay)) {
            return fail("Please log in");
        }
        if (t.closed && (me == null || !me.moderator)) {
            return fail("This topic is closed");
        }
        if (body == null || body.trim().isEmpty()) {
            return fail("The message must not be empty");
        }
        if (unknownAttachment(attachments)) {
            return fail("An attachment was not found; please upload it again");
        }
        User author = me != null ? me : guest(guestName);
        Post p = data.addPost(t, me != null ? me.id : 0, author.name,
                subject == null || subject.isEmpty() ? "Re: " + t.title : subject, body);
        attach(p.attachmentIds, attachments);
        if (me != null) {
            t.readCount.put(me.id, visiblePosts(me, t).size());
        }
        Map<String, Object> m = postMap(me, t, p);
        m.put("result", true);
        m.put("result_text", new Bytes(""));
        m.put("state", 0);
        return m;
    }

    /** An unsaved user for a guest post. */
    private User guest(String name) {
        User g = new User();
        g.id = 0;
        g.name = name == null || name.isEmpty() ? "Guest" : name;
        return g;
    }

    /** Whether any of the attachment ids names no uploaded attachment. */
    private boolean unknownAttachment(Object[] ids) {
        for (Object o : ids == null ? new Object[0] : ids) {
            if (!data.attachments.containsKey(str(o))) {
                return true;
            }
        }
        return false;
    }

    private void attach(List<String> into, Object[] ids) {
        if (ids != null) {
            for (Object o : ids) {
                String id = str(o);
                if (data.attachments.containsKey(id)) {
                    into.add(id);
                }
            }
        }
    }

    private Map<String, Object> rawPost(User me, String postId) {
        Post p = data.posts.get(postId);
        if (p == null) {
            return fail("No such post");
        }
        if (me == null || (me.id != p.authorId && !me.moderator)) {
            return fail("You cannot edit this post");
        }
        Map<String, Object> m = ok("");
        m.put("post_id", p.id);
        m.put("post_title", new Bytes(p.title));
        m.put("post_content", new Bytes(p.content));
        m.put("attachments", attachmentMaps(p.attachmentIds));
        m.put("group_id", "");
        return m;
    }

    private Map<String, Object> saveRawPost(User me, String postId, String title, String content, Object[] attachments) {
        Post p = data.posts.get(postId);
        if (p == null) {
            return fail("No such post");
        }
        if (me == null || (me.id != p.authorId && !me.moderator)) {
            return fail("You cannot edit this post");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail("The message must not be empty");
        }
        if (unknownAttachment(attachments)) {
            return fail("An attachment was not found; please upload it again");
        }
        p.title = title == null ? p.title : title;
        p.content = content;
        if (attachments != null) {
            p.attachmentIds.clear();
            attach(p.attachmentIds, attachments);
        }
        Topic t = data.topics.get(p.topicId);
        if (t.posts.get(0) == p && title != null && !title.isEmpty()) {
            t.title = title;
        }
        Map<String, Object> m = ok("");
        m.put("state", 0);
        m.put("post_content", new Bytes(p.content));
        return m;
    }

    private Map<String, Object> quotePost(User me, String postIds) {
        StringBuilder quote = new StringBuilder();
        Post first = null;
        for (String id : (postIds == null ? "" : postIds).split("-")) {
            Post p = data.posts.get(id.trim());
            if (p == null || p.deleted) {
                continue;
            }
            if (first == null) {
                first = p;
            }
            quote.append("[quote name=\"").append(p.authorName).append("\" post_id=").append(p.id).append("]")
                    .append(p.content).append("[/quote]\n");
        }
        if (first == null) {
            return fail("No such post");
        }
        Map<String, Object> m = ok("");
        m.put("post_id", first.id);
        m.put("post_title", new Bytes("Re: " + data.topics.get(first.topicId).title));
        m.put("post_content", new Bytes(quote.toString()));
        return m;
    }

    private Map<String, Object> react(User me, String method, String postId) {
        Post p = data.posts.get(postId);
        if (me == null) {
            return fail("Please log in");
        }
        if (p == null || p.deleted) {
            return fail("No such post");
        }
        if (p.authorId == me.id) {
            return fail("You cannot do this on your own post");
        }
        switch (method) {
            case "like_post":
                p.likes.add(me.id);
                break;
            case "unlike_post":
                p.likes.remove(me.id);
                break;
            default:
                if (!p.thanks.add(me.id)) {
                    return fail("You already thanked this post");
                }
        }
        return ok("");
    }

    private Map<String, Object> markTopicRead(User me, Object[] topicIds) {
        if (me == null) {
            return fail("Please log in");
        }
        for (Object o : topicIds == null ? new Object[0] : topicIds) {
            Topic t = data.topics.get(str(o));
            if (t != null) {
                t.readCount.put(me.id, t.posts.size());
            }
        }
        return ok("");
    }

    private Map<String, Object> markAllRead(User me, String forumId) {
        if (me == null) {
            return fail("Please log in");
        }
        for (Topic t : data.topics.values()) {
            if (forumId == null || forumId.isEmpty() || inForum(t.forumId, forumId)) {
                t.readCount.put(me.id, t.posts.size());
            }
        }
        return ok("");
    }

    /** Whether forum id lies in (or is) the forum named by ancestor. */
    private boolean inForum(String id, String ancestor) {
        for (Forum f = data.forums.get(id); f != null; f = data.forums.get(f.parentId)) {
            if (f.id.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> subscribeTopic(User me, String topicId, boolean on) {
        Topic t = data.topics.get(topicId);
        if (me == null) {
            return fail("Please log in");
        }
        if (t == null) {
            return fail("No such topic");
        }
        if (on) {
            t.subscribers.add(me.id);
        } else {
            t.subscribers.remove(me.id);
        }
        return ok("");
    }

    private Map<String, Object> subscribeForum(User me, String forumId, boolean on) {
        Forum f = data.forums.get(forumId);
        if (me == null) {
            return fail("Please log in");
        }
        if (f == null) {
            return fail("No such forum");
        }
        if (on) {
            f.subscribers.add(me.id);
        } else {
            f.subscribers.remove(me.id);
        }
        return ok("");
    }

    private Map<String, Object> subscribedTopics(User me, int start, int last) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.topics.values()) {
            if (t.subscribers.contains(me.id) && visible(me, t)) {
                list.add(t);
            }
        }
        sortByLastPost(list);
        Map<String, Object> m = ok("");
        m.put("total_topic_num", list.size());
        m.put("topics", topicMaps(me, page(list, start, last)));
        return m;
    }

    private Map<String, Object> subscribedForums(User me) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Object> list = new ArrayList<>();
        for (Forum f : data.forums.values()) {
            if (f.subscribers.contains(me.id)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("forum_id", f.id);
                m.put("forum_name", new Bytes(f.name));
                m.put("icon_url", "");
                m.put("is_protected", f.password != null);
                m.put("sub_only", f.subOnly);
                m.put("new_post", hasUnread(me, f));
                list.add(m);
            }
        }
        Map<String, Object> m = ok("");
        m.put("total_forums_num", list.size());
        m.put("forums", list);
        return m;
    }

    private Map<String, Object> topicList(User me, String kind, User user, int start, int last) {
        if (me == null && !"latest".equals(kind)) {
            return fail("Please log in");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.topics.values()) {
            if (!visible(me, t)) {
                continue;
            }
            if ("unread".equals(kind) && !unread(me, t)) {
                continue;
            }
            if ("participated".equals(kind) && (user == null || !postedIn(user, t))) {
                continue;
            }
            list.add(t);
        }
        sortByLastPost(list);
        Map<String, Object> m = ok("");
        m.put("total_topic_num", list.size());
        m.put("search_id", "");
        m.put("topics", topicMaps(me, page(list, start, last)));
        return m;
    }

    private boolean postedIn(User u, Topic t) {
        for (Post p : t.posts) {
            if (p.authorId == u.id && !p.deleted) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- search

    private Map<String, Object> search(User me, Map<?, ?> filter) {
        if (filter == null) {
            return fail("No search terms");
        }
        int page = Math.max(1, toInt(str(filter.get("page")), 1));
        int per = Math.max(1, toInt(str(filter.get("perpage")), PAGE));
        int start = (page - 1) * per;
        String keywords = str(filter.get("keywords"));
        String searchId = str(filter.get("searchid"));
        String forumId = str(filter.get("forumid"));
        String threadId = str(filter.get("threadid"));
        User user = findUser(str(filter.get("searchuser")), str(filter.get("userid")));
        if ((filter.get("searchuser") != null || filter.get("userid") != null) && user == null) {
            return fail("No such user");
        }
        boolean titleOnly = toInt(str(filter.get("titleonly")), 0) == 1;
        if (toInt(str(filter.get("showposts")), 0) == 1 || threadId != null) {
            return searchPosts(me, keywords, forumId, threadId, user, searchId, start, start + per - 1);
        }
        if (user != null) {
            List<Post> found = new ArrayList<>();
            for (Post p : data.posts.values()) {
                Topic t = data.topics.get(p.topicId);
                if (p.authorId == user.id && visible(me, t) && visible(me, p)
                        && (forumId == null || forumId.isEmpty() || inForum(t.forumId, forumId))
                        && (keywords == null || keywords.isEmpty() || matches(p.content, keywords) || matches(p.title, keywords))) {
                    found.add(p);
                }
            }
            List<Topic> topics = new ArrayList<>();
            for (Post p : found) {
                Topic t = data.topics.get(p.topicId);
                if (!topics.contains(t)) {
                    topics.add(t);
                }
            }
            return topicResult(me, topics, null, start, start + per - 1);
        }
        return searchTopics(me, keywords, forumId, titleOnly, searchId, start, start + per - 1);
    }

    private Map<String, Object> searchTopics(User me, String keywords, String forumId, boolean titleOnly,
                                             String searchId, int start, int last) {
        List<String> ids = searchId == null ? null : data.searches.get(searchId);
        List<Topic> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                Topic t = data.topics.get(id);
                if (t != null && visible(me, t)) {
                    list.add(t);
                }
            }
        } else {
            if (keywords == null || keywords.trim().length() < 2) {
                return fail("Search terms are too short");
            }
            for (Topic t : data.topics.values()) {
                if (!visible(me, t) || (forumId != null && !forumId.isEmpty() && !inForum(t.forumId, forumId))) {
                    continue;
                }
                boolean hit = matches(t.title, keywords);
                if (!hit && !titleOnly) {
                    for (Post p : visiblePosts(me, t)) {
                        hit |= matches(p.content, keywords);
                    }
                }
                if (hit) {
                    list.add(t);
                }
            }
            sortByLastPost(list);
        }
        return topicResult(me, list, ids == null ? null : searchId, start, last);
    }

    private Map<String, Object> topicResult(User me, List<Topic> list, String searchId, int start, int last) {
        if (searchId == null) {
            searchId = data.newId();
            List<String> ids = new ArrayList<>();
            for (Topic t : list) {
                ids.add(t.id);
            }
            data.searches.put(searchId, ids);
        }
        Map<String, Object> m = ok("");
        m.put("total_topic_num", list.size());
        m.put("search_id", searchId);
        m.put("topics", topicMaps(me, page(list, start, last)));
        return m;
    }

    private Map<String, Object> searchPosts(User me, String keywords, String forumId, String topicId, User user,
                                            String searchId, int start, int last) {
        List<String> ids = searchId == null || searchId.isEmpty() ? null : data.searches.get(searchId);
        List<Post> list = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                Post p = data.posts.get(id);
                if (p != null && visible(me, p) && visible(me, data.topics.get(p.topicId))) {
                    list.add(p);
                }
            }
        } else {
            if ((keywords == null || keywords.trim().length() < 2) && user == null && topicId == null) {
                return fail("Search terms are too short");
            }
            for (Post p : data.posts.values()) {
                Topic t = data.topics.get(p.topicId);
                if (!visible(me, t) || !visible(me, p)
                        || (forumId != null && !forumId.isEmpty() && !inForum(t.forumId, forumId))
                        || (topicId != null && !topicId.isEmpty() && !t.id.equals(topicId))
                        || (user != null && p.authorId != user.id)) {
                    continue;
                }
                if (keywords == null || keywords.isEmpty() || matches(p.content, keywords) || matches(p.title, keywords)) {
                    list.add(p);
                }
            }
            list.sort(Comparator.comparing((Post p) -> p.time).reversed());
            searchId = data.newId();
            List<String> found = new ArrayList<>();
            for (Post p : list) {
                found.add(p.id);
            }
            data.searches.put(searchId, found);
        }
        Map<String, Object> m = ok("");
        m.put("total_post_num", list.size());
        m.put("search_id", searchId);
        List<Object> maps = new ArrayList<>();
        for (Post p : page(list, start, last)) {
            maps.add(postSearchMap(me, p));
        }
        m.put("posts", maps);
        return m;
    }

    private static boolean matches(String text, String keywords) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase();
        for (String word : keywords.toLowerCase().trim().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> userInfo(User me, User u) {
        if (u == null) {
            return fail("No such user");
        }
        Map<String, Object> m = ok("");
        m.put("user_id", String.valueOf(u.id));
        m.put("username", new Bytes(u.name));
        m.put("user_name", new Bytes(u.name));
        m.put("user_type", new Bytes(userType(u)));
        m.put("post_count", data.postCount(u.id));
        m.put("reg_time", u.regTime);
        m.put("last_activity_time", u.lastActivity);
        m.put("is_online", online(u));
        m.put("accept_pm", true);
        m.put("i_follow_u", false);
        m.put("u_follow_me", false);
        m.put("accept_follow", false);
        m.put("display_text", new Bytes(u.signature));
        m.put("icon_url", avatarUrl(u));
        m.put("current_activity", new Bytes(""));
        m.put("can_ban", me != null && me.moderator && me.id != u.id);
        m.put("is_ban", u.banned);
        m.put("is_ignored", me != null && me.ignored.contains(u.id));
        m.put("can_upload_avatar", me != null && me.id == u.id);
        List<Object> fields = new ArrayList<>();
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("name", new Bytes("Signature"));
        field.put("value", new Bytes(u.signature));
        fields.add(field);
        m.put("custom_fields_list", fields);
        if (me != null && me.id == u.id) {
            // The fields the user may change (update_profile).
            Map<String, Object> edit = new LinkedHashMap<>();
            edit.put("name", new Bytes("Signature"));
            edit.put("key", new Bytes("signature"));
            edit.put("type", new Bytes("input"));
            edit.put("default", new Bytes(u.signature));
            edit.put("value", new Bytes(u.signature));
            List<Object> editable = new ArrayList<>();
            editable.add(edit);
            m.put("update_fields_list", editable);
        }
        return m;
    }

    private Object userTopics(User me, User u) {
        if (u == null) {
            return fail("No such user");
        }
        List<Topic> list = new ArrayList<>();
        for (Topic t : data.topics.values()) {
            if (t.authorId == u.id && visible(me, t)) {
                list.add(t);
            }
        }
        sortByLastPost(list);
        return topicMaps(me, page(list, 0, 49));
    }

    private Object userPosts(User me, User u) {
        if (u == null) {
            return fail("No such user");
        }
        List<Object> list = new ArrayList<>();
        List<Post> posts = new ArrayList<>(data.posts.values());
        Collections.reverse(posts);
        for (Post p : posts) {
            if (p.authorId == u.id && visible(me, p) && visible(me, data.topics.get(p.topicId)) && list.size() < 50) {
                list.add(postSearchMap(me, p));
            }
        }
        return list;
    }

    private Map<String, Object> memberList(User me, boolean onlineOnly, String search, int start, int last) {
        List<User> list = new ArrayList<>();
        for (User u : data.users.values()) {
            if (onlineOnly && !online(u)) {
                continue;
            }
            if (search != null && !u.name.toLowerCase().contains(search.toLowerCase())) {
                continue;
            }
            list.add(u);
        }
        Map<String, Object> m = ok("");
        m.put("member_count", list.size());
        m.put("guest_count", 0);
        List<Object> maps = new ArrayList<>();
        for (User u : page(list, start, last)) {
            Map<String, Object> um = new LinkedHashMap<>();
            um.put("user_id", String.valueOf(u.id));
            um.put("username", new Bytes(u.name));
            um.put("user_name", new Bytes(u.name));
            um.put("icon_url", avatarUrl(u));
            um.put("display_text", new Bytes(u.signature));
            um.put("is_online", online(u));
            um.put("user_type", new Bytes(userType(u)));
            maps.add(um);
        }
        m.put("list", maps);
        return m;
    }

    /** The user's type as the forum reports it: admin, mod, banned, unapproved or normal. */
    private static String userType(User u) {
        return u.admin ? "admin" : u.moderator ? "mod" : u.banned ? "banned" : !u.approved ? "unapproved" : "normal";
    }

    private boolean online(User u) {
        return data.sessions.containsValue(u.id) && System.currentTimeMillis() - u.lastActivity.getTime() < 15 * 60 * 1000L;
    }

    private String avatarUrl(User u) {
        return u == null || u.avatarId == null ? "" : baseUrl + "/mobiquo/avatar.php?user_id=" + u.id;
    }

    // ---------------------------------------------------------------- uploads

    private Map<String, Object> upload(User me, List<StandinHttp.Part> parts) {
        Map<String, String> fields = StandinHttp.fields(parts);
        StandinHttp.Part file = null;
        for (StandinHttp.Part p : parts) {
            if (p.fileName != null) {
                file = p;
            }
        }
        if (me == null) {
            return fail("Please log in");
        }
        if (file == null || file.data.length == 0) {
            return fail("No file");
        }
        // The upload is stored whatever its size or type, although get_config and login advertise
        // limits of 1048576 bytes. A real forum rejects files beyond its limits.
        Attachment a = new Attachment();
        a.id = data.newId();
        a.fileName = file.fileName;
        a.contentType = file.contentType;
        a.data = file.data;
        a.ownerId = me.id;
        data.attachments.put(a.id, a);
        String method = fields.getOrDefault("method_name", "upload_attach");
        if ("upload_avatar".equals(method) || "set_avatar".equals(method)) {
            me.avatarId = a.id;
            return ok("");
        }
        Map<String, Object> m = ok("");
        m.put("attachment_id", a.id);
        m.put("group_id", fields.getOrDefault("group_id", a.id));
        m.put("filesize", a.data.length);
        return m;
    }

    /** Drops an uploaded attachment of the caller that no post holds yet. */
    private Map<String, Object> removeAttachment(User me, String attachmentId) {
        Attachment a = data.attachments.get(attachmentId);
        if (me == null || a == null || a.ownerId != me.id) {
            return fail("No such attachment");
        }
        for (Post p : data.posts.values()) {
            if (p.attachmentIds.contains(attachmentId)) {
                return fail("The attachment belongs to a post");
            }
        }
        data.attachments.remove(attachmentId);
        return ok("");
    }

    private List<Object> attachmentMaps(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Attachment a = data.attachments.get(id);
            Map<String, Object> m = new LinkedHashMap<>();
            String url = baseUrl + "/mobiquo/attachment.php?id=" + a.id;
            boolean image = a.contentType != null && a.contentType.startsWith("image");
            m.put("attachment_id", a.id);
            m.put("filename", new Bytes(a.fileName));
            m.put("filesize", a.data.length);
            m.put("content_type", image ? "image" : "other");
            m.put("url", url);
            m.put("thumbnail_url", image ? url : "");
            list.add(m);
        }
        return list;
    }

    // ---------------------------------------------------------------- private messages

    private Map<String, Object> inboxStat(User me) {
        if (me == null) {
            return fail("Please log in");
        }
        int pm = 0;
        for (Message msg : data.messages.values()) {
            if (msg.ownerId == me.id && "inbox".equals(msg.boxId) && !msg.read) {
                pm++;
            }
        }
        for (Conversation c : data.conversations.values()) {
            if (c.participants.contains(me.id) && c.unreadFor.contains(me.id)) {
                pm++;
            }
        }
        int topics = 0;
        for (Topic t : data.topics.values()) {
            if (t.subscribers.contains(me.id) && unread(me, t)) {
                topics++;
            }
        }
        Map<String, Object> m = ok("");
        m.put("inbox_unread_count", pm);
        m.put("subscribed_topic_unread_count", topics);
        return m;
    }

    private Map<String, Object> boxInfo(User me) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Object> boxes = new ArrayList<>();
        for (String box : new String[]{"inbox", "sent"}) {
            int count = 0;
            int unread = 0;
            for (Message msg : data.messages.values()) {
                if (msg.ownerId == me.id && box.equals(msg.boxId)) {
                    count++;
                    unread += msg.read ? 0 : 1;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("box_id", box);
            m.put("box_name", new Bytes("inbox".equals(box) ? "Inbox" : "Sent"));
            m.put("msg_count", count);
            m.put("unread_count", unread);
            m.put("box_type", "inbox".equals(box) ? "INBOX" : "SENT");
            boxes.add(m);
        }
        Map<String, Object> m = ok("");
        m.put("message_room_count", 100);
        m.put("list", boxes);
        return m;
    }

    private Map<String, Object> box(User me, String boxId, int start, int last) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Message> list = new ArrayList<>();
        int unread = 0;
        for (Message msg : data.messages.values()) {
            if (msg.ownerId == me.id && msg.boxId.equals(boxId)) {
                list.add(msg);
                unread += msg.read ? 0 : 1;
            }
        }
        Collections.reverse(list);
        Map<String, Object> m = ok("");
        m.put("total_message_count", list.size());
        m.put("total_unread_count", unread);
        List<Object> maps = new ArrayList<>();
        for (Message msg : page(list, start, last)) {
            Map<String, Object> mm = messageHeader(msg);
            mm.put("short_content", new Bytes(shortText(msg.body)));
            maps.add(mm);
        }
        m.put("list", maps);
        return m;
    }

    private Map<String, Object> messageHeader(Message msg) {
        User from = data.users.get(msg.fromId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg_id", msg.id);
        m.put("msg_state", msg.read ? 2 : 1);
        m.put("sent_date", msg.time);
        m.put("timestamp", String.valueOf(msg.time.getTime() / 1000));
        m.put("msg_from_id", String.valueOf(msg.fromId));
        m.put("msg_from", new Bytes(from == null ? "" : from.name));
        m.put("icon_url", avatarUrl(from));
        m.put("msg_subject", new Bytes(msg.subject));
        List<Object> to = new ArrayList<>();
        for (int id : msg.toIds) {
            User u = data.users.get(id);
            Map<String, Object> um = new LinkedHashMap<>();
            um.put("user_id", String.valueOf(id));
            um.put("username", new Bytes(u == null ? "" : u.name));
            to.add(um);
        }
        m.put("msg_to", to);
        return m;
    }

    private Map<String, Object> message(User me, String id) {
        Message msg = data.messages.get(id);
        if (me == null) {
            return fail("Please log in");
        }
        if (msg == null || msg.ownerId != me.id) {
            return fail("No such message");
        }
        msg.read = true;
        Map<String, Object> m = messageHeader(msg);
        m.put("result", true);
        m.put("text_body", new Bytes(msg.body));
        m.put("attachments", new Object[0]);
        return m;
    }

    /** Sends a private message: one copy in each recipient's inbox, one in the sender's sent box. */
    private Map<String, Object> createMessage(User me, Object[] names, String subject, String body) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Integer> to = new ArrayList<>();
        for (Object o : names == null ? new Object[0] : names) {
            User u = data.userByName(str(o));
            if (u == null) {
                return fail("No such user: " + str(o));
            }
            to.add(u.id);
        }
        if (to.isEmpty()) {
            return fail("Add at least one recipient");
        }
        if (subject == null || subject.trim().isEmpty() || body == null || body.trim().isEmpty()) {
            return fail("Subject and message must not be empty");
        }
        String sentId = null;
        for (int i = 0; i <= to.size(); i++) {
            Message msg = new Message();
            msg.id = data.newId();
            msg.ownerId = i < to.size() ? to.get(i) : me.id;
            msg.boxId = i < to.size() ? "inbox" : "sent";
            msg.read = i == to.size();
            msg.fromId = me.id;
            msg.toIds.addAll(to);
            msg.subject = subject;
            msg.body = body;
            data.messages.put(msg.id, msg);
            sentId = msg.id;
        }
        Map<String, Object> m = ok("");
        m.put("msg_id", sentId);
        return m;
    }

    private Map<String, Object> deleteMessage(User me, String id) {
        Message msg = data.messages.get(id);
        if (me == null) {
            return fail("Please log in");
        }
        if (msg == null || msg.ownerId != me.id) {
            return fail("No such message");
        }
        data.messages.remove(id);
        return ok("");
    }

    /** Marks the caller's messages (ids separated by commas) read or unread. */
    private Map<String, Object> markPmRead(User me, String ids, boolean read) {
        if (me == null) {
            return fail("Please log in");
        }
        for (String id : (ids == null ? "" : ids).split(",")) {
            Message msg = data.messages.get(id.trim());
            if (msg != null && msg.ownerId == me.id) {
                msg.read = read;
            }
        }
        return ok("");
    }

    // ---------------------------------------------------------------- conversations

    private Map<String, Object> conversations(User me, int start, int last) {
        if (me == null) {
            return fail("Please log in");
        }
        List<Conversation> list = new ArrayList<>();
        int unread = 0;
        for (Conversation c : data.conversations.values()) {
            if (c.participants.contains(me.id)) {
                list.add(c);
                unread += c.unreadFor.contains(me.id) ? 1 : 0;
            }
        }
        list.sort(Comparator.comparing((Conversation c) -> c.messages.get(c.messages.size() - 1).time).reversed());
        Map<String, Object> m = ok("");
        m.put("conversation_count", list.size());
        m.put("unread_count", unread);
        m.put("can_upload", true);
        List<Object> maps = new ArrayList<>();
        for (Conversation c : page(list, start, last)) {
            ConvMessage lastMsg = c.messages.get(c.messages.size() - 1);
            Map<String, Object> cm = convHeader(me, c);
            cm.put("reply_count", c.messages.size() - 1);
            cm.put("start_user_id", String.valueOf(c.starterId));
            cm.put("last_user_id", String.valueOf(lastMsg.authorId));
            cm.put("start_conv_time", c.messages.get(0).time);
            cm.put("last_conv_time", lastMsg.time);
            cm.put("timestamp", String.valueOf(lastMsg.time.getTime() / 1000));
            cm.put("short_content", new Bytes(shortText(lastMsg.content)));
            cm.put("new_post", c.unreadFor.contains(me.id));
            maps.add(cm);
        }
        m.put("list", maps);
        return m;
    }

    private Map<String, Object> convHeader(User me, Conversation c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("conv_id", c.id);
        m.put("conv_subject", new Bytes(c.subject));
        m.put("conv_title", new Bytes(c.subject));
        m.put("participant_count", c.participants.size());
        Map<String, Object> participants = new LinkedHashMap<>();
        for (int id : c.participants) {
            User u = data.users.get(id);
            Map<String, Object> um = new LinkedHashMap<>();
            um.put("user_id", String.valueOf(id));
            um.put("username", new Bytes(u.name));
            um.put("icon_url", avatarUrl(u));
            um.put("is_online", online(u));
            participants.put(String.valueOf(id), um);
        }
        m.put("participants", participants);
        m.put("can_invite", c.starterId == me.id);
        m.put("can_edit", c.starterId == me.id);
        m.put("can_close", c.starterId == me.id);
        m.put("can_reply", true);
        m.put("is_closed", false);
        return m;
    }

    private Map<String, Object> conversation(User me, String convId, int start, int last) {
        Conversation c = data.conversations.get(convId);
        if (me == null) {
            return fail("Please log in");
        }
        if (c == null || !c.participants.contains(me.id)) {
            return fail("No such conversation");
        }
        boolean wasUnread = c.unreadFor.remove(me.id);
        Map<String, Object> m = convHeader(me, c);
        m.put("result", true);
        m.put("total_message_num", c.messages.size());
        m.put("can_upload", true);
        List<Object> maps = new ArrayList<>();
        for (ConvMessage msg : page(c.messages, start, last)) {
            Map<String, Object> mm = new LinkedHashMap<>();
            mm.put("msg_id", msg.id);
            mm.put("msg_content", new Bytes(msg.content));
            mm.put("msg_author_id", String.valueOf(msg.authorId));
            mm.put("post_time", msg.time);
            mm.put("timestamp", String.valueOf(msg.time.getTime() / 1000));
            mm.put("is_unread", wasUnread && msg == c.messages.get(c.messages.size() - 1));
            mm.put("has_left", false);
            mm.put("is_online", online(data.users.get(msg.authorId)));
            mm.put("attachments", attachmentMaps(msg.attachmentIds));
            maps.add(mm);
        }
        m.put("list", maps);
        return m;
    }

    private Map<String, Object> newConversation(User me, Object[] names, String subject, String body) {
        if (me == null) {
            return fail("Please log in");
        }
        Conversation c = new Conversation();
        c.participants.add(me.id);
        for (Object o : names == null ? new Object[0] : names) {
            User u = data.userByName(str(o));
            if (u == null) {
                return fail("No such user: " + str(o));
            }
            if (!c.participants.contains(u.id)) {
                c.participants.add(u.id);
                c.unreadFor.add(u.id);
            }
        }
        if (c.participants.size() < 2) {
            return fail("Add at least one recipient");
        }
        if (subject == null || subject.trim().isEmpty() || body == null || body.trim().isEmpty()) {
            return fail("Subject and message must not be empty");
        }
        c.id = data.newId();
        c.subject = subject;
        c.starterId = me.id;
        ConvMessage msg = new ConvMessage();
        msg.id = data.newId();
        msg.authorId = me.id;
        msg.content = body;
        c.messages.add(msg);
        data.conversations.put(c.id, c);
        Map<String, Object> m = ok("");
        m.put("conv_id", c.id);
        return m;
    }

    private Map<String, Object> replyConversation(User me, String convId, String body, Object[] attachments) {
        Conversation c = data.conversations.get(convId);
        if (me == null) {
            return fail("Please log in");
        }
        if (c == null || !c.participants.contains(me.id)) {
            return fail("No such conversation");
        }
        if (body == null || body.trim().isEmpty()) {
            return fail("The message must not be empty");
        }
        ConvMessage msg = new ConvMessage();
        msg.id = data.newId();
        msg.authorId = me.id;
        msg.content = body;
        attach(msg.attachmentIds, attachments);
        c.messages.add(msg);
        for (int id : c.participants) {
            if (id != me.id) {
                c.unreadFor.add(id);
            }
        }
        Map<String, Object> m = ok("");
        m.put("msg_id", msg.id);
        return m;
    }

    private Map<String, Object> quoteConversation(User me, String convId, String msgId) {
        Conversation c = data.conversations.get(convId);
        if (me == null || c == null || !c.participants.contains(me.id)) {
            return fail("No such conversation");
        }
        for (ConvMessage msg : c.messages) {
            if (msg.id.equals(msgId)) {
                Map<String, Object> m = ok("");
                m.put("text_body", new Bytes("[quote name=\"" + data.users.get(msg.authorId).name + "\"]"
                        + msg.content + "[/quote]\n"));
                return m;
            }
        }
        return fail("No such message");
    }

    private Map<String, Object> markConversationUnread(User me, String convId) {
        Conversation c = data.conversations.get(convId);
        if (me == null || c == null || !c.participants.contains(me.id)) {
            return fail("No such conversation");
        }
        c.unreadFor.add(me.id);
        return ok("");
    }

    /** Leaves a conversation; it goes when no participant is left. */
    private Map<String, Object> deleteConversation(User me, String convId) {
        Conversation c = data.conversations.get(convId);
        if (me == null || c == null || !c.participants.contains(me.id)) {
            return fail("No such conversation");
        }
        c.participants.remove(Integer.valueOf(me.id));
        c.unreadFor.remove(Integer.valueOf(me.id));
        if (c.participants.isEmpty()) {
            data.conversations.remove(convId);
        }
        return ok("");
    }

    // ---------------------------------------------------------------- moderation

    private Map<String, Object> reportPost(User me, String postId, String reason) {
        Post p = data.posts.get(postId);
        if (me == null) {
            return fail("Please log in");
        }
        if (p == null) {
            return fail("No such post");
        }
        p.reports.add(me.name + ": " + (reason == null ? "" : reason));
        return ok("Thank you, the post has been reported");
    }

    private Map<String, Object> moderate(User me, String method, Object[] p) {
        if (me == null || !me.moderator) {
            return fail("You are not a moderator");
        }
        if (modLoginRequired && !modLoggedIn.contains(me.id)) {
            Map<String, Object> m = fail("Please log in as moderator");
            m.put("is_login_mod", false);
            return m;
        }
        switch (method) {
            case "m_delete_post":
            case "m_undelete_post":
            case "m_approve_post": {
                Post post = data.posts.get(stringParam(p, 0));
                if (post == null) {
                    return fail("No such post");
                }
                if ("m_approve_post".equals(method)) {
                    post.approved = intParam(p, 1, 1) == 1;
                } else {
                    post.deleted = "m_delete_post".equals(method);
                    post.deleteReason = post.deleted && stringParam(p, 2) != null ? stringParam(p, 2) : "";
                    if (post.deleted && intParam(p, 1, 1) == 2) {
                        Topic t = data.topics.get(post.topicId);
                        t.posts.remove(post);
                        data.posts.remove(post.id);
                        if (t.posts.isEmpty()) {
                            data.topics.remove(t.id);
                        }
                    }
                }
                return okWithState();
            }
            case "m_move_post": {
                Post post = data.posts.get(stringParam(p, 0));
                Topic target = data.topics.get(stringParam(p, 1));
                if (post == null) {
                    return fail("No such post");
                }
                Topic from = data.topics.get(post.topicId);
                if (target == null) {
                    String title = stringParam(p, 2);
                    Forum forum = data.forums.get(stringParam(p, 3));
                    if (title == null || title.isEmpty() || forum == null) {
                        return fail("Give a topic, or a title and a forum for a new one");
                    }
                    target = new Topic();
                    target.id = data.newId();
                    target.forumId = forum.id;
                    target.title = title;
                    target.authorId = post.authorId;
                    target.authorName = post.authorName;
                    data.topics.put(target.id, target);
                }
                from.posts.remove(post);
                post.topicId = target.id;
                target.posts.add(post);
                target.posts.sort(Comparator.comparing((Post x) -> x.time));
                if (from.posts.isEmpty()) {
                    data.topics.remove(from.id);
                }
                Map<String, Object> m = okWithState();
                m.put("topic_id", target.id);
                return m;
            }
            case "m_unban_user": {
                User u = data.users.get(toInt(stringParam(p, 0), -1));
                if (u == null) {
                    return fail("No such user");
                }
                u.banned = false;
                u.banReason = null;
                return okWithState();
            }
            case "m_ban_user": {
                User u = data.userByName(stringParam(p, 0));
                if (u == null) {
                    return fail("No such user");
                }
                if (u.id == me.id) {
                    return fail("You cannot ban yourself");
                }
                u.banned = true;
                u.banReason = stringParam(p, 2);
                u.banExpires = intParam(p, 3, 0);
                data.sessions.values().removeIf(id -> id == u.id);
                if (intParam(p, 1, 1) == 2) {
                    for (Post post : data.posts.values()) {
                        if (post.authorId == u.id) {
                            post.deleted = true;
                        }
                    }
                }
                return okWithState();
            }
            case "m_get_inactive_users": {
                List<User> list = new ArrayList<>();
                for (User u : data.users.values()) {
                    if (!u.approved) {
                        list.add(u);
                    }
                }
                Map<String, Object> m = ok("");
                m.put("total_user_num", list.size());
                List<Object> maps = new ArrayList<>();
                for (User u : page(list, intParam(p, 0, 0), intParam(p, 1, PAGE - 1))) {
                    Map<String, Object> um = new LinkedHashMap<>();
                    um.put("user_id", String.valueOf(u.id));
                    um.put("username", new Bytes(u.name));
                    um.put("icon_url", avatarUrl(u));
                    um.put("reg_time", u.regTime);
                    maps.add(um);
                }
                m.put("list", maps);
                return m;
            }
            case "m_approve_user": {
                User u = data.users.get(toInt(stringParam(p, 0), -1));
                if (u == null) {
                    return fail("No such user");
                }
                if (intParam(p, 2, 1) == 1) {
                    u.approved = true;
                } else {
                    data.users.remove(u.id);
                }
                return okWithState();
            }
            default:
                break;
        }
        Topic t = data.topics.get(stringParam(p, 0));
        if (t == null) {
            return method.startsWith("m_") && method.endsWith("_topic") ? fail("No such topic") : null;
        }
        switch (method) {
            case "m_delete_topic":
                if (intParam(p, 1, 1) == 2) {
                    data.topics.remove(t.id);
                    for (Post post : t.posts) {
                        data.posts.remove(post.id);
                    }
                } else {
                    t.deleted = true;
                    t.deleteReason = stringParam(p, 2) == null ? "" : stringParam(p, 2);
                }
                break;
            case "m_undelete_topic":
                t.deleted = false;
                t.deleteReason = "";
                break;
            case "m_stick_topic":
                t.sticky = intParam(p, 1, 1) == 1;
                break;
            case "m_close_topic":
                t.closed = intParam(p, 1, 1) == 2;
                break;
            case "m_approve_topic":
                t.approved = intParam(p, 1, 1) == 1;
                break;
            case "m_rename_topic":
                if (stringParam(p, 1) == null || stringParam(p, 1).trim().isEmpty()) {
                    return fail("The title must not be empty");
                }
                t.title = stringParam(p, 1);
                t.posts.get(0).title = t.title;
                if (stringParam(p, 2) != null) {
                    t.prefixId = stringParam(p, 2);
                }
                break;
            case "m_move_topic":
                if (data.forums.get(stringParam(p, 1)) == null) {
                    return fail("No such forum");
                }
                t.forumId = stringParam(p, 1);
                break;
            case "m_merge_topic": {
                Topic target = data.topics.get(stringParam(p, 1));
                if (target == null || target == t) {
                    return fail("No such topic");
                }
                for (Post post : t.posts) {
                    post.topicId = target.id;
                    target.posts.add(post);
                }
                target.posts.sort(Comparator.comparing((Post x) -> x.time));
                data.topics.remove(t.id);
                break;
            }
            default:
                return null;
        }
        return okWithState();
    }

    private Map<String, Object> okWithState() {
        Map<String, Object> m = ok("");
        m.put("is_login_mod", true);
        return m;
    }

    private void putModRights(Map<String, Object> m, User me) {
        boolean mod = me != null && me.moderator;
        m.put("can_delete", mod);
        m.put("can_close", mod);
        m.put("can_approve", mod);
        m.put("can_stick", mod);
        m.put("can_move", mod);
        m.put("can_rename", mod);
        m.put("can_ban", mod);
        m.put("can_merge", mod);
    }

    // ---------------------------------------------------------------- links

    private Map<String, Object> urlById(String type, String id) {
        String path;
        if ("forum".equals(type) && data.forums.containsKey(id)) {
            path = "viewforum.php?f=" + id;
        } else if ("topic".equals(type) && data.topics.containsKey(id)) {
            path = "viewtopic.php?t=" + id;
        } else if ("post".equals(type) && data.posts.containsKey(id)) {
            path = "viewtopic.php?p=" + id + "#p" + id;
        } else {
            return fail("Not found");
        }
        Map<String, Object> m = ok("");
        m.put("url", baseUrl + "/" + path);
        return m;
    }

    private Map<String, Object> idByUrl(String url) {
        Map<String, String> q = new HashMap<>();
        int qm = url == null ? -1 : url.indexOf('?');
        if (qm >= 0) {
            String query = url.substring(qm + 1);
            int hash = query.indexOf('#');
            StandinHttp.parseForm(hash >= 0 ? query.substring(0, hash) : query, q);
        }
        Map<String, Object> m = ok("");
        if (q.containsKey("p") && data.posts.containsKey(q.get("p"))) {
            Post p = data.posts.get(q.get("p"));
            m.put("post_id", p.id);
            m.put("topic_id", p.topicId);
            m.put("forum_id", data.topics.get(p.topicId).forumId);
        } else if (q.containsKey("t") && data.topics.containsKey(q.get("t"))) {
            m.put("topic_id", q.get("t"));
            m.put("forum_id", data.topics.get(q.get("t")).forumId);
        } else if (q.containsKey("f") && data.forums.containsKey(q.get("f"))) {
            m.put("forum_id", q.get("f"));
        } else {
            return fail("Not a link of this forum");
        }
        return m;
    }

    // ---------------------------------------------------------------- topic and post maps

    private List<Object> topicMaps(User me, List<Topic> topics) {
        List<Object> list = new ArrayList<>();
        for (Topic t : topics) {
            list.add(topicMap(me, t));
        }
        return list;
    }

    private Map<String, Object> topicMap(User me, Topic t) {
        Forum f = data.forums.get(t.forumId);
        Post last = t.last();
        User lastAuthor = data.users.get(last.authorId);
        List<Post> posts = visiblePosts(me, t);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("forum_id", t.forumId);
        m.put("forum_name", new Bytes(f == null ? "" : f.name));
        m.put("topic_id", t.id);
        m.put("topic_title", new Bytes(t.title));
        m.put("prefix", new Bytes(t.prefixId));
        m.put("topic_author_id", String.valueOf(t.authorId));
        m.put("topic_author_name", new Bytes(t.authorName));
        m.put("post_author_id", String.valueOf(last.authorId));
        m.put("post_author_name", new Bytes(last.authorName));
        m.put("last_reply_author_name", new Bytes(last.authorName));
        m.put("icon_url", avatarUrl(lastAuthor));
        m.put("last_reply_time", last.time);
        m.put("post_time", last.time);
        m.put("timestamp", String.valueOf(last.time.getTime() / 1000));
        m.put("reply_number", Math.max(0, posts.size() - 1));
        m.put("view_number", t.views);
        m.put("new_post", unread(me, t));
        m.put("short_content", new Bytes(shortText(shownText(last))));
        m.put("is_subscribed", me != null && t.subscribers.contains(me.id));
        m.put("can_subscribe", me != null);
        m.put("is_closed", t.closed);
        m.put("is_sticky", t.sticky);
        m.put("is_approved", t.approved);
        m.put("is_deleted", t.deleted);
        m.put("has_poll", !t.pollOptions.isEmpty());
        putModRights(m, me);
        return m;
    }

    private Map<String, Object> postMap(User me, Topic t, Post p) {
        User author = data.users.get(p.authorId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("post_id", p.id);
        m.put("post_title", new Bytes(p.title));
        m.put("post_content", new Bytes(shownText(p)));
        m.put("post_author_id", String.valueOf(p.authorId));
        m.put("post_author_name", new Bytes(p.authorName));
        m.put("post_time", p.time);
        m.put("timestamp", String.valueOf(p.time.getTime() / 1000));
        m.put("icon_url", avatarUrl(author));
        m.put("is_online", author != null && online(author));
        m.put("is_approved", p.approved);
        m.put("is_deleted", p.deleted);
        m.put("can_edit", me != null && (me.id == p.authorId || me.moderator));
        putModRights(m, me);
        m.put("can_like", me != null && me.id != p.authorId);
        m.put("is_liked", me != null && p.likes.contains(me.id));
        m.put("like_count", p.likes.size());
        m.put("likes_info", userRefs(p.likes));
        m.put("can_thank", me != null && me.id != p.authorId && !p.thanks.contains(me.id));
        m.put("thanks_info", userRefs(p.thanks));
        m.put("attachments", attachmentMaps(p.attachmentIds));
        return m;
    }

    /** A post as search and profile lists show it: the post plus its topic and forum. */
    private Map<String, Object> postSearchMap(User me, Post p) {
        Topic t = data.topics.get(p.topicId);
        Forum f = data.forums.get(t.forumId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("forum_id", t.forumId);
        m.put("forum_name", new Bytes(f == null ? "" : f.name));
        m.put("topic_id", t.id);
        m.put("topic_title", new Bytes(t.title));
        m.put("post_id", p.id);
        m.put("post_title", new Bytes(p.title));
        m.put("post_author_id", String.valueOf(p.authorId));
        m.put("post_author_name", new Bytes(p.authorName));
        m.put("icon_url", avatarUrl(data.users.get(p.authorId)));
        m.put("post_time", p.time);
        m.put("timestamp", String.valueOf(p.time.getTime() / 1000));
        m.put("short_content", new Bytes(shortText(p.content)));
        m.put("reply_number", Math.max(0, visiblePosts(me, t).size() - 1));
        m.put("view_number", t.views);
        m.put("new_post", unread(me, t));
        m.put("is_approved", p.approved);
        m.put("is_deleted", p.deleted);
        m.put("can_delete", me != null && me.moderator);
        return m;
    }

    private List<Object> userRefs(Iterable<Integer> ids) {
        List<Object> list = new ArrayList<>();
        for (int id : ids) {
            User u = data.users.get(id);
            if (u != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userid", String.valueOf(u.id));
                m.put("username", new Bytes(u.name));
                list.add(m);
            }
        }
        return list;
    }

    private boolean visible(User me, Topic t) {
        if (t == null || locked(me, data.forums.get(t.forumId))) {
            return false;
        }
        if (me != null && me.moderator) {
            return true;
        }
        return !t.deleted && (t.approved || (me != null && me.id == t.authorId));
    }

    private boolean visible(User me, Post p) {
        if (me != null && me.moderator) {
            return true;
        }
        return !p.deleted && (p.approved || (me != null && me.id == p.authorId));
    }

    private List<Post> visiblePosts(User me, Topic t) {
        List<Post> list = new ArrayList<>();
        for (Post p : t.posts) {
            if (visible(me, p)) {
                list.add(p);
            }
        }
        return list;
    }

    private boolean unread(User me, Topic t) {
        return me != null && t.readCount.getOrDefault(me.id, 0) < t.posts.size();
    }

    private void sortByLastPost(List<Topic> list) {
        list.sort(Comparator.comparing((Topic t) -> t.last().time).thenComparing(t -> toInt(t.last().id, 0)).reversed());
    }

    /**
     * A post's text as get_thread shows it: without the tags of its own attachments
     * ([ATTACH=full]34[/ATTACH]), which are listed apart; get_raw_post keeps them for editing.
     */
    private static String shownText(Post p) {
        String text = p.content;
        for (String id : p.attachmentIds) {
            text = text.replaceAll("(?i)\\[ATTACH(=[a-z]+)?\\]" + id + "\\[/ATTACH\\]", "");
        }
        return text;
    }

    private static String shortText(String s) {
        String plain = s == null ? "" : s.replaceAll("\\[[^\\]]*\\]", "").trim();
        return plain.length() > 200 ? plain.substring(0, 200) : plain;
    }

    /** Items start..last (inclusive, 0-based) of the list. */
    private static <T> List<T> page(List<T> list, int start, int last) {
        int from = Math.max(0, start);
        int to = Math.min(list.size(), Math.max(from, last + 1));
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, to));
    }

    // ---------------------------------------------------------------- results and params

    private static Map<String, Object> ok(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put("result_text", new Bytes(text));
        return m;
    }

    private static Map<String, Object> fail(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", false);
        m.put("result_text", new Bytes(text));
        return m;
    }

    /** A parameter as text (base64 values are UTF-8), or null when it is missing. */
    private static String stringParam(Object[] p, int i) {
        return i < p.length ? str(p[i]) : null;
    }

    private static String str(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof byte[]) {
            return new String((byte[]) o, StandardCharsets.UTF_8);
        }
        return o.toString();
    }

    private static int intParam(Object[] p, int i, int def) {
        return toInt(stringParam(p, i), def);
    }

    private static boolean boolParam(Object[] p, int i, boolean def) {
        if (i >= p.length || p[i] == null) {
            return def;
        }
        return p[i] instanceof Boolean ? (Boolean) p[i] : "1".equals(str(p[i])) || "true".equals(str(p[i]));
    }

    private static Object[] arr(Object[] p, int i) {
        if (i >= p.length || p[i] == null) {
            return null;
        }
        return p[i] instanceof Object[] ? (Object[]) p[i] : new Object[]{p[i]};
    }

    private static Map<?, ?> map(Object[] p, int i) {
        return i < p.length && p[i] instanceof Map ? (Map<?, ?>) p[i] : null;
    }

    private static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The visible topics, newest activity first, as plain values (ids, title, forum, author,
     * last reply time in seconds, counts, short text) for the directory's feed and trending lists.
     */
    public List<Map<String, Object>> topicSummaries() {
        synchronized (data) {
            List<Topic> list = new ArrayList<>();
            for (Topic t : data.topics.values()) {
                if (visible(null, t)) {
                    list.add(t);
                }
            }
            sortByLastPost(list);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Topic t : list) {
                out.add(summary(null, t));
            }
            return out;
        }
    }

    /** A topic as plain values, as the user sees it (null: a guest). */
    private Map<String, Object> summary(User me, Topic t) {
        Forum f = data.forums.get(t.forumId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("topic_id", t.id);
        m.put("forum_id", t.forumId);
        m.put("forum_name", f == null ? "" : f.name);
        m.put("title", t.title);
        m.put("author_id", String.valueOf(t.authorId));
        m.put("author_name", t.authorName);
        m.put("author_avatar", avatarUrl(data.users.get(t.authorId)));
        m.put("timestamp", t.last().time.getTime() / 1000);
        m.put("reply_number", visiblePosts(me, t).size() - 1);
        m.put("view_number", t.views);
        m.put("short_content", shortText(t.posts.get(0).content));
        m.put("subscribers", names(t.subscribers));
        m.put("forum_subscribers", f == null ? new ArrayList<String>() : names(f.subscribers));
        return m;
    }

    /** The forum user with this email, or null. */
    private User userByEmail(String email) {
        for (User u : data.users.values()) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The posts of the forum user with this email in the topics they can see, newest first: each
     * its topic's values with the post's id, time (seconds), short text and attachments (id, file
     * name, content type, size, url). Empty when no forum user has the email.
     */
    public List<Map<String, Object>> userPosts(String email) {
        synchronized (data) {
            User u = userByEmail(email);
            List<Post> posts = new ArrayList<>();
            for (Post p : data.posts.values()) {
                if (u != null && p.authorId == u.id && !p.deleted && visible(u, data.topics.get(p.topicId))) {
                    posts.add(p);
                }
            }
            posts.sort((a, b) -> b.time.compareTo(a.time));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Post p : posts) {
                Map<String, Object> m = summary(u, data.topics.get(p.topicId));
                m.put("post_id", p.id);
                m.put("post_time", p.time.getTime() / 1000);
                m.put("post_content", shortText(p.content));
                List<Map<String, Object>> files = new ArrayList<>();
                for (String id : p.attachmentIds) {
                    Attachment a = data.attachments.get(id);
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("id", a.id);
                    file.put("file_name", a.fileName);
                    file.put("content_type", a.contentType == null ? "" : a.contentType);
                    file.put("size", a.data.length);
                    file.put("url", baseUrl + "/mobiquo/attachment.php?id=" + a.id);
                    files.add(file);
                }
                m.put("attachments", files);
                out.add(m);
            }
            return out;
        }
    }

    /**
     * The topics the forum user with this email opened and can still see, last opened first: each
     * its topic's values with the time it was opened (seconds) under "viewed".
     */
    public List<Map<String, Object>> viewedTopics(String email) {
        synchronized (data) {
            User u = userByEmail(email);
            List<Topic> list = new ArrayList<>();
            for (Topic t : data.topics.values()) {
                if (u != null && t.viewed.containsKey(u.id) && visible(u, t)) {
                    list.add(t);
                }
            }
            list.sort((a, b) -> Long.compare(b.viewed.get(u.id), a.viewed.get(u.id)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Topic t : list) {
                Map<String, Object> m = summary(u, t);
                m.put("viewed", t.viewed.get(u.id));
                out.add(m);
            }
            return out;
        }
    }

    /** The names of the users with the ids. */
    private List<String> names(java.util.Collection<Integer> ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) {
            User u = data.users.get(id);
            if (u != null) {
                names.add(u.name);
            }
        }
        return names;
    }

    /**
     * The images attached to the posts guests can read, newest post first, as the directory's
     * forum gallery lists them: the image's url, and the topic and post it belongs to.
     */
    public List<Map<String, Object>> imageSummaries() {
        synchronized (data) {
            List<Post> posts = new ArrayList<>();
            for (Topic t : data.topics.values()) {
                if (!visible(null, t)) {
                    continue;
                }
                for (Post p : visiblePosts(null, t)) {
                    posts.add(p);
                }
            }
            posts.sort((a, b) -> b.time.compareTo(a.time));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Post p : posts) {
                Topic t = data.topics.get(p.topicId);
                for (String id : p.attachmentIds) {
                    Attachment a = data.attachments.get(id);
                    if (a == null || a.contentType == null || !a.contentType.startsWith("image")) {
                        continue;
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("image_url", baseUrl + "/mobiquo/attachment.php?id=" + a.id);
                    m.put("topic_id", t.id);
                    m.put("post_id", p.id);
                    m.put("topic_title", t.title);
                    m.put("timestamp", String.valueOf(p.time.getTime() / 1000));
                    out.add(m);
                }
            }
            return out;
        }
    }

    /**
     * The articles of the site's blog, newest first, as its CMS lists them and the directory's
     * forum feed shows them: id, title, short text, time (seconds) and author.
     */
    public List<Map<String, Object>> articleSummaries() {
        synchronized (data) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Article a : data.articles.values()) {
                out.add(0, articleSummary(a));
            }
            return out;
        }
    }

    private static Map<String, Object> articleSummary(Article a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("blog_id", a.id);
        m.put("title", a.title);
        m.put("short_content", shortText(a.content));
        m.put("timestamp", String.valueOf(a.time.getTime() / 1000));
        m.put("author_id", String.valueOf(a.authorId));
        m.put("author_name", a.authorName);
        return m;
    }

    /** Runs the forum server alone and prints its address. */
    public static void main(String[] args) throws IOException {
        ForumServer forum = new ForumServer();
        System.out.println("forum url: " + forum.start());
        System.out.println("endpoint:  " + forum.getEndpoint());
    }
}
