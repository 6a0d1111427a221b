/*
 * Stores the link between a user and a chat thread, keeping the user's last-seen time and role in
 * that thread. saveLink creates or updates the single link row for a user and thread through
 * DaoCore. getThread and getUser load their related entities lazily through the DaoSession set by
 * __setDaoSession, caching each one against the key it was loaded for. Calling either getter
 * before a session is attached throws DaoException.
 */
package com.ralberia.chatsdk.dao;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;

public class BLinkData extends Entity {

    private Long id;
    private Long userId;
    private Long threadId;
    private Long lastSeenTime;
    /**
     * Defaults to 0 for links made with the no-argument constructor.
     */
    private Integer role = 0;

    public BLinkData() {
    }

    public BLinkData(Long id, Long userId, Long threadId, Long lastSeenTime, Integer role) {
        this.id = id;
        this.userId = userId;
        this.threadId = threadId;
        this.lastSeenTime = lastSeenTime;
        this.role = role;
    }

    /**
     * The link row is matched on user id and thread id together.
     */
    public static void saveLink(BUser user, BThread thread, long lastSeenTime, int roleType){
        BLinkData linkData = DaoCore.fetchEntityWithProperties(BLinkData.class, new Property[]{BLinkDataDao.Properties.UserId, BLinkDataDao.Properties.ThreadId}, user.getId(), thread.getId());
        if (linkData != null){
            // An existing link gets only its last-seen time updated; its stored role is kept and
            // roleType is ignored.
            linkData.setLastSeenTime(lastSeenTime);
            DaoCore.updateEntity(linkData);
        }
        else {
            linkData = new BLinkData();
            linkData.setThreadId(thread.getId());
            linkData.setUserId(user.getId());
            linkData.setLastSeenTime(lastSeenTime);
            linkData.setRole(roleType);
            DaoCore.createEntity(linkData);
        }
    }

    public void __setDaoSession(DaoSession daoSession) {
        // Must be called before getThread or getUser, which throw while this is null.
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getLinkDataDao();
        }
    }

    public Long getLastSeenTime() {
        return lastSeenTime;
    }

    public void setLastSeenTime(Long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    private transient DaoSession daoSession;

    /** Used to resolve relations */
    private Long resolvedThreadId;

    private BThread thread;
    /** To-one relationship, resolved on first access. */
    public BThread getThread() {
        // Reloads only when threadId differs from the key of the cached thread, so changing
        // threadId makes the next call fetch the new thread.
        Long __key = this.threadId;
        Long rtid = resolvedThreadId;
        if (rtid == null || !rtid.equals(__key)) {
            if(daoSession == null)
                throw new DaoException("Entity is detached from DAO context");

            BThread newThread = daoSession.getThreadDao().load(__key);

            // The thread and its key are assigned together under the object lock so they are
            // updated as a pair.
            synchronized (this) {
                thread = newThread;
                resolvedThreadId = __key;
            }
        }
        return thread;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** Used to resolve relations */
    private Long resolvedUserId;

    private BUser user;
    /** To-one relationship, resolved on first access. */
    public BUser getUser() {
        Long __key = this.userId;
        Long ruid = resolvedUserId;
        // Same caching as getThread, keyed on userId: the user is reloaded only after userId
        // changes.
        if (ruid == null || !ruid.equals(__key)) {
            if(daoSession == null)
                throw new DaoException("Entity is detached from DAO context");

            BUser newUser = daoSession.getUserDao().load(__key);

            synchronized (this) {
                user = newUser;
                resolvedUserId = __key;
            }
        }
        return user;
    }

    public Long getUserId() {
        return this.userId;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Integer getRole() {
        return role;
    }

    public Long getThreadId() {
        return this.threadId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRole(Integer type) {
        this.role = type;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }
}
