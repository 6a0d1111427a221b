// Stand-in for the chat server's side of chat: what it writes into the chat database (the Firebase
// Realtime Database the app reads) for the directory's chat rooms, and the last message it hands
// each member when one of them writes in a room.
package standin.directory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes under the database root the app uses, for each member of a room: its room index
 * (users/UID/rooms/RID: rid, type, read time, and leave time once gone), a rooms-updated mark
 * (users/UID/meta/roomsUpdated) and the room's last message (users/UID/lastMessage); for each
 * room: its meta, its members (usersMeta) and the messages deleted or recalled in it
 * (deletedMessages, all of them on a clear). Times are in milliseconds. It follows each room's
 * messages to hand every member the newest one, and gives the other members a chat notification
 * (ttchat) in the directory's notification list. The database is the app's Firebase stand-in,
 * which connects itself when it runs in the same process as the directory; without it (the
 * servers started alone) the rooms are only served over HTTP.
 */
public final class ChatServer {

    /** The chat database the app reads: a tree addressed by "host/path" as in its urls. */
    public interface Database {
        /** The value at path (maps of maps, numbers as Long), or null. */
        Object get(String path);

        /** Sets the value at path; null removes it. */
        void set(String path, Object value);

        /** Tells watcher about each child under path, those there now and each one added later. */
        void watchChildren(String path, Watcher watcher);
    }

    /** Told about a child added under a watched path. */
    public interface Watcher {
        void childAdded(String key, Object value);
    }

    /** Where the app's chat database lives (https://chat-backend.example/production/). */
    static final String ROOT = "chat-backend.example/production/";

    private static final List<ChatServer> servers = new ArrayList<>();
    private static Database database;

    private final DirectoryServer lock;
    private final Map<String, DirectoryServer.Room> rooms;
    private final Set<String> watched = new LinkedHashSet<>();

    /**
     * @param lock  the directory, whose lock guards the rooms and which keeps the notifications
     * @param rooms the directory's rooms by id
     */
    ChatServer(DirectoryServer lock, Map<String, DirectoryServer.Room> rooms) {
        this.lock = lock;
        this.rooms = rooms;
        synchronized (ChatServer.class) {
            servers.add(this);
        }
    }

    /** The database connects: every room there is gets written into it. */
    public static void connect(Database db) {
        List<ChatServer> all;
        synchronized (ChatServer.class) {
            database = db;
            all = new ArrayList<>(servers);
        }
        for (ChatServer s : all) {
            synchronized (s.lock) {
                for (DirectoryServer.Room r : s.rooms.values()) {
                    s.publish(r);
                }
            }
        }
    }

    private static synchronized Database db() {
        return database;
    }

    private static String roomPath(DirectoryServer.Room r) {
        return ROOT + "rooms/" + r.type + "/" + r.id + "/";
    }

    /**
     * Writes the room as it is now: its meta and members, and for each member the room index and
     * a new rooms-updated mark (the inbox then lists the rooms again); then follows its messages.
     */
    void publish(DirectoryServer.Room r) {
        Database db = db();
        if (db == null) {
            return;
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("type", r.type);
        meta.put("name", r.name);
        meta.put("description", r.description);
        meta.put("logo", r.logo);
        meta.put("creator", String.valueOf(r.ownerId));
        meta.put("created", r.created * 1000);
        db.set(roomPath(r) + "meta", meta);
        long now = System.currentTimeMillis();
        for (int auId : r.members) {
            Map<String, Object> member = new LinkedHashMap<>();
            member.put("time", r.created * 1000);
            db.set(roomPath(r) + "usersMeta/" + auId, member);
            Map<String, Object> index = new LinkedHashMap<>();
            index.put("rid", r.id);
            index.put("type", r.type);
            index.put("read", r.readTimes.getOrDefault(auId, r.created) * 1000);
            db.set(ROOT + "users/" + auId + "/rooms/" + r.id, index);
            db.set(ROOT + "users/" + auId + "/meta/roomsUpdated", now);
        }
        if (r.lastId != null && db.get(roomPath(r) + "messages/" + r.lastId) == null) {
            // the seeded room's last message, which no member wrote through the app
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("text", r.lastText);
            message.put("time", r.lastTime * 1000);
            message.put("type", 0L);
            message.put("uid", String.valueOf(r.lastUid));
            message.put("rid", r.id);
            db.set(roomPath(r) + "messages/" + r.lastId, message);
            handOn(r, r.lastId, message);
        }
        if (watched.add(r.id)) {
            db.watchChildren(roomPath(r) + "messages", (key, value) -> {
                synchronized (lock) {
                    if (newest(r, key, value)) {
                        handOn(r, key, (Map<?, ?>) value);
                        for (int auId : r.members) {
                            if (auId != r.lastUid) {
                                lock.chatMessage(r, auId, r.lastUid, r.lastText);
                            }
                        }
                    }
                }
            });
        }
    }

    /** The member has left the room or been removed from it. */
    void left(DirectoryServer.Room r, int auId) {
        Database db = db();
        if (db == null) {
            return;
        }
        long now = System.currentTimeMillis();
        db.set(roomPath(r) + "usersMeta/" + auId, null);
        db.set(ROOT + "users/" + auId + "/rooms/" + r.id + "/leave", now);
        db.set(ROOT + "users/" + auId + "/meta/roomsUpdated", now);
    }

    /**
     * The owner cleared the room: each of its messages so far is deleted for every member, as a
     * recall is, and a member's last message goes with it when it is of this room.
     */
    void cleared(DirectoryServer.Room r) {
        Database db = db();
        if (db == null) {
            return;
        }
        for (int auId : r.members) {
            if (r.id.equals(db.get(ROOT + "users/" + auId + "/lastMessage/rid"))) {
                db.set(ROOT + "users/" + auId + "/lastMessage", null);
            }
        }
        Object messages = db.get(roomPath(r) + "messages");
        if (messages instanceof Map) {
            for (Object key : ((Map<?, ?>) messages).keySet()) {
                deleted(r, String.valueOf(key));
            }
        }
    }

    /** A message of the room that is not older than its last one (and not deleted, nor that one) becomes its last one. */
    private static boolean newest(DirectoryServer.Room r, String key, Object value) {
        if (!(value instanceof Map) || !(((Map<?, ?>) value).get("time") instanceof Long)) {
            return false;
        }
        Map<?, ?> message = (Map<?, ?>) value;
        long time = (Long) message.get("time") / 1000;
        if (time < r.lastTime || message.containsKey("deleted") || key.equals(r.lastId)) {
            return false;
        }
        r.lastId = key;
        r.lastText = String.valueOf(message.get("text"));
        r.lastUid = Integer.parseInt(String.valueOf(message.get("uid")));
        r.lastTime = time;
        return true;
    }

    /** Writes the message as each member's last message. */
    private void handOn(DirectoryServer.Room r, String key, Map<?, ?> message) {
        Map<String, Object> last = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : message.entrySet()) {
            last.put(String.valueOf(e.getKey()), e.getValue());
        }
        last.put("msgid", key);
        last.put("rid", r.id);
        for (int auId : r.members) {
            db().set(ROOT + "users/" + auId + "/lastMessage", last);
        }
    }

    /**
     * A message deleted or recalled: it is listed under the room's deleted messages and marked in
     * place; when it was the last one, the newest message left becomes the members' last message.
     */
    void deleted(DirectoryServer.Room r, String messageId) {
        Database db = db();
        if (db == null) {
            return;
        }
        db.set(roomPath(r) + "deletedMessages/" + messageId, System.currentTimeMillis());
        if (db.get(roomPath(r) + "messages/" + messageId) != null) {
            db.set(roomPath(r) + "messages/" + messageId + "/deleted", true);
        }
        if (!messageId.equals(r.lastId)) {
            return;
        }
        r.lastId = null;
        r.lastText = "";
        r.lastTime = 0;
        Object messages = db.get(roomPath(r) + "messages");
        if (messages instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) messages).entrySet()) {
                newest(r, String.valueOf(e.getKey()), e.getValue());
            }
            if (r.lastId != null) {
                handOn(r, r.lastId, (Map<?, ?>) ((Map<?, ?>) messages).get(r.lastId));
            }
        }
    }
}
