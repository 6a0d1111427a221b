// Stand-in for the forum server: the in-memory board (users, forums, topics, posts, private
// messages, conversations, attachments, the site's articles) the loopback forum server reads and
// changes.
package standin.forum;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The forum's state. Every method of {@link ForumServer} works on one instance under its lock.
 */
public class ForumData {

    public static class User {
        int id;
        String name;
        String password;
        String email;
        boolean moderator;
        /** The board's administrator (a moderator who may also approve members). */
        boolean admin;
        boolean approved = true;
        boolean banned;
        String banReason;
        /** When a temporary ban ends (seconds since the epoch); 0 for a permanent ban. */
        long banExpires;
        Date regTime = new Date();
        Date lastActivity = new Date();
        String avatarId;
        String signature = "";
        final Set<Integer> ignored = new LinkedHashSet<>();
        /** Password-protected forums unlocked (login_forum) in the user's current session. */
        final Set<String> unlockedForums = new LinkedHashSet<>();
    }

    public static class Forum {
        String id;
        String name;
        String description;
        String parentId;
        boolean subOnly;
        /** The forum's own password (login_forum), or null when it is not protected. */
        String password;
        final Set<Integer> subscribers = new LinkedHashSet<>();
        /** The prefixes a new topic here may carry (optional). */
        final List<String> prefixes = new ArrayList<>();
    }

    public static class Attachment {
        String id;
        String fileName;
        String contentType;
        byte[] data;
        int ownerId;
    }

    public static class Post {
        String id;
        String topicId;
        int authorId;
        String authorName;
        String title;
        String content;
        Date time = new Date();
        boolean deleted;
        /** The reason a moderator gave for deleting the post (soft delete). */
        String deleteReason = "";
        boolean approved = true;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> thanks = new LinkedHashSet<>();
        final List<String> attachmentIds = new ArrayList<>();
        final List<String> reports = new ArrayList<>();
    }

    public static class Topic {
        String id;
        String forumId;
        String title;
        String prefixId = "";
        int authorId;
        String authorName;
        boolean sticky;
        boolean announcement;
        boolean closed;
        boolean deleted;
        /** The reason a moderator gave for deleting the topic (soft delete). */
        String deleteReason = "";
        boolean approved = true;
        int views;
        final List<Post> posts = new ArrayList<>();
        final Set<Integer> subscribers = new LinkedHashSet<>();
        /** For each user, how many posts of this topic they have read. */
        final Map<Integer, Integer> readCount = new LinkedHashMap<>();
        /** When each user last opened this topic (seconds since the epoch). */
        final Map<Integer, Long> viewed = new LinkedHashMap<>();
        /** Poll options (empty when the topic has no poll) and who voted for which. */
        final List<String> pollOptions = new ArrayList<>();
        /** The poll's own title (empty: the topic's) and how long it runs (seconds from the topic's start, 0: no end). */
        String pollTitle = "";
        int pollLength;
        final Map<Integer, List<Integer>> pollVotes = new LinkedHashMap<>();

        Post last() {
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (!posts.get(i).deleted) {
                    return posts.get(i);
                }
            }
            return posts.get(0);
        }
    }

    /** A private message; one copy sits in the sender's sent box and one in each inbox. */
    public static class Message {
        String id;
        int ownerId;
        String boxId;
        int fromId;
        List<Integer> toIds = new ArrayList<>();
        String subject;
        String body;
        Date time = new Date();
        boolean read;
    }

    public static class ConvMessage {
        String id;
        int authorId;
        String content;
        Date time = new Date();
        final List<String> attachmentIds = new ArrayList<>();
    }

    public static class Conversation {
        String id;
        String subject;
        int starterId;
        final List<Integer> participants = new ArrayList<>();
        final List<ConvMessage> messages = new ArrayList<>();
        final Set<Integer> unreadFor = new LinkedHashSet<>();
    }

    /** An article of the forum site's blog (its CMS), by one of the board's users. */
    public static class Article {
        String id;
        String title;
        String content;
        int authorId;
        String authorName;
        Date time = new Date();
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Message> messages = new LinkedHashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final Map<String, Attachment> attachments = new LinkedHashMap<>();
    final Map<String, Article> articles = new LinkedHashMap<>();
    /** Session cookie value to user id. */
    final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** Search id to the ids (topic or post) it found. */
    final Map<String, List<String>> searches = new LinkedHashMap<>();
    private int nextId = 1;
    private Date lastPostTime;

    String newId() {
        return String.valueOf(nextId++);
    }

    User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    User addUser(String name, String password, String email, boolean moderator) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.password = password;
        u.email = email;
        u.moderator = moderator;
        users.put(u.id, u);
        return u;
    }

    Forum addForum(String name, String description, String parentId, boolean subOnly) {
        Forum f = new Forum();
        f.id = newId();
        f.name = name;
        f.description = description;
        f.parentId = parentId == null ? "-1" : parentId;
        f.subOnly = subOnly;
        forums.put(f.id, f);
        return f;
    }

    Topic addTopic(String forumId, User author, String title, String content) {
        Topic t = new Topic();
        t.id = newId();
        t.forumId = forumId;
        t.title = title;
        t.authorId = author.id;
        t.authorName = author.name;
        topics.put(t.id, t);
        addPost(t, author.id, author.name, title, content);
        return t;
    }

    Post addPost(Topic t, int authorId, String authorName, String title, String content) {
        Post p = new Post();
        p.id = newId();
        p.topicId = t.id;
        p.authorId = authorId;
        p.authorName = authorName;
        p.title = title == null ? "" : title;
        p.content = content;
        // Each post is later than the one before, so lists sorted by time keep the order of writing.
        if (lastPostTime != null && !p.time.after(lastPostTime)) {
            p.time = new Date(lastPostTime.getTime() + 1);
        }
        lastPostTime = p.time;
        t.posts.add(p);
        posts.put(p.id, p);
        return p;
    }

    void addArticle(User author, String title, String content) {
        Article a = new Article();
        a.id = newId();
        a.title = title;
        a.content = content;
        a.authorId = author.id;
        a.authorName = author.name;
        articles.put(a.id, a);
    }

    int postCount(int userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.authorId == userId && !p.deleted) {
                n++;
            }
        }
        return n;
    }

    /**
     * A small board: users "admin" (the administrator), "demo" (a member) and "pending" (waiting
     * for approval; the password is the user name), a category with three subforums, topics with
     * replies, one announcement, one poll, a private message, a conversation, a
     * password-protected subforum (password "staff") and two articles on the site's blog.
     */
    void seed() {
        User admin = addUser("admin", "admin", "admin@127.0.0.1", true);
        admin.admin = true;
        User demo = addUser("demo", "demo", "demo@127.0.0.1", false);
        addUser("pending", "pending", "pending@127.0.0.1", false).approved = false;
        Forum general = addForum("General", "Everything about this board", null, true);
        Forum news = addForum("News", "Announcements and news", general.id, false);
        Forum talk = addForum("Talk", "Talk about anything", general.id, false);
        talk.prefixes.add("Question");
        talk.prefixes.add("Solved");
        Forum help = addForum("Help", "Questions and answers", general.id, false);
        addForum("Off topic", "The rest", talk.id, false);

        Topic welcome = addTopic(news.id, admin, "Welcome to the board", "Hello and welcome. Please read the rules first.");
        welcome.announcement = true;
        Topic rules = addTopic(news.id, admin, "Board rules", "Be kind. Stay on topic. No spam.");
        rules.sticky = true;
        rules.subscribers.add(admin.id); // the directory tells admin of a reply there (Subscriptions)
        Topic hello = addTopic(talk.id, demo, "Hello everyone", "Hi, I am new here.");
        addPost(hello, admin.id, admin.name, "Re: Hello everyone", "Welcome, demo!");
        addPost(hello, demo.id, demo.name, "Re: Hello everyone", "Thanks!").likes.add(admin.id);
        Topic poll = addTopic(talk.id, admin, "Which colour?", "Vote for the colour of the new theme.");
        poll.pollOptions.add("Blue");
        poll.pollOptions.add("Green");
        Topic question = addTopic(help.id, demo, "How do I change my avatar?", "Where is the setting?");
        addPost(question, admin.id, admin.name, "Re: How do I change my avatar?", "Open your profile and tap the picture.")
                .thanks.add(demo.id);

        Message pm = new Message();
        pm.id = newId();
        pm.ownerId = demo.id;
        pm.boxId = "inbox";
        pm.fromId = admin.id;
        pm.toIds.add(demo.id);
        pm.subject = "Welcome";
        pm.body = "Glad to have you here.";
        messages.put(pm.id, pm);
        Message sent = new Message();
        sent.id = newId();
        sent.ownerId = admin.id;
        sent.boxId = "sent";
        sent.fromId = admin.id;
        sent.toIds.add(demo.id);
        sent.subject = pm.subject;
        sent.body = pm.body;
        sent.read = true;
        messages.put(sent.id, sent);

        Conversation c = new Conversation();
        c.id = newId();
        c.subject = "Meetup";
        c.starterId = admin.id;
        c.participants.add(admin.id);
        c.participants.add(demo.id);
        ConvMessage m = new ConvMessage();
        m.id = newId();
        m.authorId = admin.id;
        m.content = "Shall we meet on Friday?";
        c.messages.add(m);
        c.unreadFor.add(demo.id);
        conversations.put(c.id, c);

        Forum staff = addForum("Staff room", "Password protected", general.id, false);
        staff.password = "staff";
        addTopic(staff.id, admin, "Staff meeting notes", "Only for those who know the password.");
        addArticle(admin, "A new theme for the board", "The vote is open: pick the colour of the new theme.");
        addArticle(admin, "Meetup on Friday", "We meet on Friday at the usual place.");
    }
}
