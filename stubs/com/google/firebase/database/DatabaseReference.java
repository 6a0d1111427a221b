// Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A location in the in-memory database. The path's first segment is the server host; toString
 * gives the location's url.
 */
public class DatabaseReference extends Query {

    /** Told when a write has been applied; error is null on success. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(String url, String path) {
        super(url, path);
    }

    /** A reference for a path "host/segment/...". */
    static DatabaseReference ofPath(String path) {
        String clean = Repo.join(Repo.segments(path)).substring(1);
        return new DatabaseReference("https://" + clean, clean);
    }

    public DatabaseReference child(String pathString) {
        return ofPath(path + "/" + pathString);
    }

    public DatabaseReference getParent() {
        List<String> segs = Repo.segments(path);
        if (segs.size() <= 1) {
            return null;
        }
        return ofPath(Repo.join(segs.subList(0, segs.size() - 1)));
    }

    public DatabaseReference getRoot() {
        return ofPath(Repo.segments(path).get(0));
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        List<String> segs = Repo.segments(path);
        return segs.size() <= 1 ? null : segs.get(segs.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(new String(timeChars));
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) {
                lastRandChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return id.toString();
    }

    public void setValue(Object value) {
        // Only maps, lists, strings, numbers and booleans can be written here, whereas Firebase
        // also writes plain Java objects through their getters and public fields.
        Repo.get().setValue(path, value);
    }

    public void setValue(Object value, CompletionListener listener) {
        Repo.get().setValue(path, value);
        complete(listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        Repo.get().setValue(path, value, priority);
        complete(listener);
    }

    public void updateChildren(Map<String, Object> update) {
        // Keys go unchecked here, whereas Firebase throws for invalid or overlapping update paths.
        Repo.get().updateChildren(path, update);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Repo.get().updateChildren(path, update);
        complete(listener);
    }

    public void removeValue() {
        Repo.get().setValue(path, null);
    }

    public void removeValue(CompletionListener listener) {
        Repo.get().setValue(path, null);
        complete(listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            Repo.get().post(new Runnable() {
                @Override
                public void run() {
                    // This always reports success once the in-memory write is applied, whereas
                    // Firebase passes errors such as denied permission to the listener.
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    public FirebaseDatabase getDatabase() {
        // This is the one shared instance whatever this reference's url, whereas Firebase gives
        // the database the reference belongs to.
        return FirebaseDatabase.getInstance();
    }

    /** Writes to run here when the client goes offline. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }

    public static void goOnline() {
        Repo.get().setOnline(true);
    }

    public static void goOffline() {
        Repo.get().setOnline(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
