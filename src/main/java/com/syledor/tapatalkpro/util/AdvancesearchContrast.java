package com.syledor.tapatalkpro.util;

import java.io.Serializable;

/**
 * The fields of an advanced forum search: the keywords, where to look (a thread, a forum), whose
 * posts, and whether to match titles only and list posts instead of topics.
 */
public class AdvancesearchContrast implements Serializable {
    public String KEYWORD;
    public String THREADID;
    public String FORUMID;
    public String USERNAME;
    public String USERID;
    /** Match the keywords in titles only. */
    public boolean TITLEONLY;
    /** List the matching posts; else the topics they are in. */
    public boolean SHOWPOSTS;
    /** With a user: only topics the user started. */
    public boolean STARTBY;
}
