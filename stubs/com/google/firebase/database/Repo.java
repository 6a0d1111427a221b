// Stand-in for the Firebase Realtime Database backend: an in-memory JSON tree shared by the app.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.directory.ChatServer;

/**
 * The whole database in memory: a tree of TreeMaps keyed by path segment, whose leaves are
 * String, Long, Double or Boolean. The first path segment is the database host, so each server url
 * has its own tree. Writes replace ServerValue.TIMESTAMP with the current time, then every
 * registered listener whose data changed is told, on the main thread as Firebase does (the
 * directory stand-in's chat server, which connects itself here, at once on the writing thread).
 */
final class Repo {

    private static final Repo instance = new Repo();

    static Repo get() {
        return instance;
    }

    /** One attached listener with the query it watches and what it last saw. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        /** Told at once on the writing thread (the chat server's watch), not on the main thread. */
        final boolean direct;
        Object lastValue;
        LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();
        boolean delivered;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once,
                     boolean direct) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
            this.direct = direct;
        }
    }

    private final TreeMap<String, Object> root = new TreeMap<>();
    /** Priorities by node path, set by setValue(value, priority). */
    private final TreeMap<String, Object> priorities = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();
    private boolean online = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Repo() {
        // The directory stand-in's chat server writes here what a chat server writes, when both
        // run in one process; it connects once this database is made (on the main thread, as the
        // database's own calls run).
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatServer.connect(new ChatDatabase());
            }
        });
    }

    /** The chat server's view of this database. */
    private final class ChatDatabase implements ChatServer.Database {
        @Override
        public Object get(String path) {
            return getValue(path);
        }

        @Override
        public void set(String path, Object value) {
            setValue(path, value);
        }

        @Override
        public void watchChildren(String path, final ChatServer.Watcher watcher) {
            addListener(DatabaseReference.ofPath(path), null, new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    watcher.childAdded(snapshot.getKey(), snapshot.getValue());
                }

                @Override
                public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot snapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            }, false, true);
        }
    }

    static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }

    /** A deep copy of the value at path, or null. The connection flag is read at .info/connected. */
    synchronized Object getValue(String path) {
        List<String> segs = segments(path);
        if (segs.size() == 3 && ".info".equals(segs.get(1)) && "connected".equals(segs.get(2))) {
            return online;
        }
        Object node = root;
        for (String s : segs) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(s);
            if (node == null) {
                return null;
            }
        }
        return copy(node);
    }

    /** Maps come out as HashMaps, as Firebase gives them, keeping the order they come in. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            LinkedHashMap<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return out;
        }
        return value;
    }

    /** Turns a written Java value into tree form: maps of maps, numbers as Long or Double. */
    private static Object normalize(Object value, long now) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (ServerValue.TIMESTAMP.equals(map)) {
                return now;
            }
            TreeMap<String, Object> out = new TreeMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = normalize(e.getValue(), now);
                if (v != null) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection) {
            TreeMap<String, Object> out = new TreeMap<>();
            int i = 0;
            for (Object o : (Collection<?>) value) {
                Object v = normalize(o, now);
                if (v != null) {
                    out.put(String.valueOf(i), v);
                }
                i++;
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof String || value instanceof Long || value instanceof Double || value instanceof Boolean) {
            return value;
        }
        throw new DatabaseException("Can't store a " + value.getClass().getName());
    }

    /** Sets (null removes) the value at path, then tells the listeners. */
    void setValue(String path, Object value) {
        synchronized (this) {
            write(path, normalize(value, System.currentTimeMillis()));
        }
        dispatch();
    }

    /** Sets the value at path with a priority (a number or string; a TIMESTAMP becomes the time). */
    void setValue(String path, Object value, Object priority) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            write(path, normalize(value, now));
            String key = join(segments(path));
            if (priority == null || value == null) {
                priorities.remove(key);
            } else {
                priorities.put(key, normalize(priority, now));
            }
        }
        dispatch();
    }

    /** The priority of the node at path, or null. */
    synchronized Object getPriority(String path) {
        return priorities.get(join(segments(path)));
    }

    static String join(List<String> segs) {
        StringBuilder b = new StringBuilder();
        for (String s : segs) {
            b.append('/').append(s);
        }
        return b.toString();
    }

    /** Sets several children of path at once, each key a relative path. */
    void updateChildren(String path, Map<String, Object> values) {
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                write(path + "/" + e.getKey(), normalize(e.getValue(), now));
            }
        }
        dispatch();
    }

    @SuppressWarnings("unchecked")
    private void write(String path, Object value) {
        List<String> segs = segments(path);
        if (segs.isEmpty()) {
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < segs.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(segs.get(i));
            if (!(child instanceof TreeMap)) {
                if (value == null) {
                    return;
                }
                child = new TreeMap<String, Object>();
                node.put(segs.get(i), child);
            }
            node = (TreeMap<String, Object>) child;
        }
        String last = segs.get(segs.size() - 1);
        if (value == null) {
            String prefix = join(segs);
            priorities.subMap(prefix, prefix + "/\uffff").clear();
            priorities.remove(prefix);
            node.remove(last);
            // Empty parents vanish, as in Firebase.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(segs.get(i));
                node = parents.get(i);
            }
        } else {
            node.put(last, value);
        }
    }

    void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
        addListener(query, valueListener, childListener, once, false);
    }

    private void addListener(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean once,
                             boolean direct) {
        synchronized (this) {
            registrations.add(new Registration(query, valueListener, childListener, once, direct));
        }
        dispatch();
    }

    synchronized void removeListener(Object listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration r = it.next();
            if (r.valueListener == listener || r.childListener == listener) {
                it.remove();
            }
        }
    }

    synchronized void onDisconnect(String path, Object value) {
        onDisconnectWrites.put(path, value);
    }

    /** Going offline runs the queued on-disconnect writes; both change .info/connected. */
    void setOnline(boolean online) {
        Map<String, Object> writes = new LinkedHashMap<>();
        synchronized (this) {
            if (this.online == online) {
                return;
            }
            this.online = online;
            if (!online) {
                writes.putAll(onDisconnectWrites);
                onDisconnectWrites.clear();
            }
        }
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            setValue(e.getKey(), e.getValue());
        }
        dispatch();
    }

    /** Compares every listener's view with what it last saw and posts the differences. */
    private void dispatch() {
        final List<Runnable> calls = new ArrayList<>();
        final List<Runnable> direct = new ArrayList<>();
        synchronized (this) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                final Registration r = it.next();
                final LinkedHashMap<String, Object> children = r.query.children(this);
                if (r.valueListener != null) {
                    Object value = r.query.value(this, children);
                    if (!r.delivered || !equal(value, r.lastValue)) {
                        r.delivered = true;
                        r.lastValue = value;
                        final DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), value, children);
                        calls.add(new Runnable() {
                            @Override
                            public void run() {
                                if (r.once || isRegistered(r)) {
                                    r.valueListener.onDataChange(snapshot);
                                }
                            }
                        });
                        if (r.once) {
                            it.remove();
                        }
                    }
                } else {
                    List<Runnable> into = r.direct ? direct : calls;
                    String previous = null;
                    for (Map.Entry<String, Object> e : children.entrySet()) {
                        final String key = e.getKey();
                        final String prev = previous;
                        previous = key;
                        if (!r.lastChildren.containsKey(key)) {
                            final DataSnapshot snapshot = childSnapshot(r.query, key, e.getValue());
                            into.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRegistered(r)) {
                                        r.childListener.onChildAdded(snapshot, prev);
                                    }
                                }
                            });
                        } else if (!equal(e.getValue(), r.lastChildren.get(key))) {
                            final DataSnapshot snapshot = childSnapshot(r.query, key, e.getValue());
                            into.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRegistered(r)) {
                                        r.childListener.onChildChanged(snapshot, prev);
                                    }
                                }
                            });
                        }
                    }
                    for (Map.Entry<String, Object> e : r.lastChildren.entrySet()) {
                        if (!children.containsKey(e.getKey())) {
                            final DataSnapshot snapshot = childSnapshot(r.query, e.getKey(), e.getValue());
                            into.add(new Runnable() {
                                @Override
                                public void run() {
                                    if (isRegistered(r)) {
                                        r.childListener.onChildRemoved(snapshot);
                                    }
                                }
                            });
                        }
                    }
                    r.lastChildren = children;
                }
            }
        }
        for (Runnable call : calls) {
            mainHandler.post(call);
        }
        for (Runnable call : direct) {
            call.run();
        }
    }

    /** Runs r on the main thread, where Firebase delivers its callbacks. */
    void post(Runnable r) {
        mainHandler.post(r);
    }

    private synchronized boolean isRegistered(Registration r) {
        return registrations.contains(r);
    }

    private static DataSnapshot childSnapshot(Query query, String key, Object value) {
        DatabaseReference ref = query.getRef().child(key);
        return new DataSnapshot(ref, value, null);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
