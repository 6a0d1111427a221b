package com.syledor.tapatalkpro.cache;

import java.util.HashMap;

/**
 * The password protected subforums of a forum account the user has already unlocked, by subforum
 * id.
 */
public class ProtectedForumCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public HashMap<String, Boolean> protects;
}
