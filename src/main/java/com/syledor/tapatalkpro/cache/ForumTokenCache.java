package com.syledor.tapatalkpro.cache;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;

/**
 * The dynamic token of each forum the directory handed out, by forum id, for this process. It is
 * cleared when the Tapatalk account changes.
 */
public class ForumTokenCache {

    private static final HashMap<Integer, String> tokens = new HashMap<>();

    public static synchronized String getToken(int forumId) {
        return tokens.get(forumId);
    }

    public static synchronized void saveToken(int forumId, String token) {
        tokens.put(forumId, token);
    }

    /** Each pair is a forum id and its token. */
    public static synchronized void saveTokens(List<Pair<Integer, String>> forumTokens) {
        for (Pair<Integer, String> forumToken : forumTokens) {
            tokens.put(forumToken.first, forumToken.second);
        }
    }

    public static synchronized void clear() {
        tokens.clear();
    }
}
