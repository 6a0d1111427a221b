package com.syledor.tapatalkpro.cache;

import java.util.HashMap;

/**
 * The session cookies of a forum account, kept for a while (e.g. after a moderator login) so the
 * next request reuses the session.
 */
public class ForumCookiesCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public HashMap<String, String> cookies;
}
