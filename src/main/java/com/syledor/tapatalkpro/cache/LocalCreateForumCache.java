package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.forum.createforum.CreateForumHelper;

import java.util.ArrayList;

/**
 * The forums the user created on this device, kept in the local created forums cache file.
 */
public class LocalCreateForumCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public ArrayList<CreateForumHelper.CreateForum> forumList;
}
