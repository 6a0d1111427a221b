/*
 * Stores one chat room row plus three fields that exist only in memory: role, member count and
 * invite flag. Query helpers read BMessage rows that point at the thread through their THREAD_ID
 * column, reaching the message DAO through DaoCore's global session rather than the thread's own
 * session. getUsers and hasUser go through BLinkData rows that join threads to users. Many
 * nullable columns have two getters: one maps null to a default such as false or 0, and a ...Value
 * form returns the stored object unchanged. Without a row id, the instance helpers return empty
 * results or false.
 */
package com.ralberia.chatsdk.dao;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A chat room. The entity id is the server's room id; type is "1to1", "group", "invitegroup",
 * "public", "blog" or "tag". Members are linked through BLinkData, messages point at the thread by
 * its row id.
 */
public class BThread extends Entity {

    private Long id;
    private String entityID;
    private Date creationDate;
    private Boolean deleted;
    private String name;
    private String creatorEntityId;
    private String type;
    private Boolean userCreated;
    private Boolean invitesEnabled;
    private String description;
    private String logo;
    private Integer weight;
    private Long installationId;
    private Long creator_ID;
    private Date readTime;
    private Date deleteTime;
    private Boolean notChangeName;
    private Long imageCount;
    private Date clearTime;
    /**
     * Read together with type by isPublic.
     */
    private Boolean publicRoom;
    private Integer userHide;
    private Boolean inRoom;
    private Integer roomOption;
    private Integer roomTier;

    /** The signed-in user's role in this room (0 member, 1 admin, 2 moderator, 3 owner); not stored. */
    private int role;
    /** Number of members the server reported; not stored. */
    private long roomMemberCount;
    /** True when the room was opened from an invitation; not stored. */
    private boolean chatInvite;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public BThread() {
    }

    public BThread(Long id) {
        this.id = id;
    }

    public BThread(Long id, String entityID, Date creationDate, Boolean deleted, String name, String creatorEntityId,
                   String type, Boolean userCreated, Boolean invitesEnabled, String description, String logo,
                   Integer weight, Long installationId, Long creator_ID, Date readTime, Date deleteTime,
                   Boolean notChangeName, Long imageCount, Date clearTime, Boolean publicRoom, Integer userHide,
                   Boolean inRoom, Integer roomOption, Integer roomTier) {
        this.id = id;
        this.entityID = entityID;
        this.creationDate = creationDate;
        this.deleted = deleted;
        this.name = name;
        this.creatorEntityId = creatorEntityId;
        this.type = type;
        this.userCreated = userCreated;
        this.invitesEnabled = invitesEnabled;
        this.description = description;
        this.logo = logo;
        this.weight = weight;
        this.installationId = installationId;
        this.creator_ID = creator_ID;
        this.readTime = readTime;
        this.deleteTime = deleteTime;
        this.notChangeName = notChangeName;
        this.imageCount = imageCount;
        this.clearTime = clearTime;
        this.publicRoom = publicRoom;
        this.userHide = userHide;
        this.inRoom = inRoom;
        this.roomOption = roomOption;
        this.roomTier = roomTier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The server id of the newest stored message of the room with that server id, or null. */
    public static String getLatestMessageIdWithRoomId(String roomId) {
        // A room not stored locally gives null without querying any messages.
        BThread thread = DaoCore.fetchEntity(BThread.class, roomId);
        if (thread == null) {
            return null;
        }
        // Descending by date with limit 1 fetches only the newest message; a room with no stored
        // messages gives null.
        List<BMessage> messages = thread.getMessagesWithOrder(DaoCore.ORDER_DESC, 1);
        return messages.isEmpty() ? null : messages.get(0).getEntityID();
    }

    /**
     * Messages of the thread with that row id dated from startTime on (epoch ms), oldest first;
     * limit 0 means all.
     */
    public static List<BMessage> getMessagesForThreadForEntityID(Long threadId, long startTime, int limit) {
        // threadId is the thread's row id, not the server room id; with startTime 0 and limit 0
        // every message of the thread comes back, oldest first.
        QueryBuilder<BMessage> qb = DaoCore.getDaoSession().getMessageDao().queryBuilder()
                .where(BMessageDao.Properties.ThreadId.eq(threadId));
        if (startTime > 0) {
            // ge keeps a message dated exactly at startTime; a startTime of 0 or below adds no
            // date bound.
            qb.where(BMessageDao.Properties.Date.ge(startTime));
        }
        qb.orderAsc(BMessageDao.Properties.Date);
        // A limit of 0 or below leaves the query unbounded; with limit 10 the ten oldest messages
        // from startTime on are returned.
        if (limit > 0) {
            qb.limit(limit);
        }
        return qb.list();
    }

    /** The thread's messages ordered by date (DaoCore.ORDER_ASC or ORDER_DESC); limit 0 means all. */
    public List<BMessage> getMessagesWithOrder(int order, int limit) {
        // An unsaved thread has no row id to match, so no query runs.
        if (id == null) {
            return new ArrayList<>();
        }
        QueryBuilder<BMessage> qb = DaoCore.getDaoSession().getMessageDao().queryBuilder()
                .where(BMessageDao.Properties.ThreadId.eq(id));
        // Any order value other than ORDER_DESC sorts ascending.
        if (order == DaoCore.ORDER_DESC) {
            qb.orderDesc(BMessageDao.Properties.Date);
        } else {
            qb.orderAsc(BMessageDao.Properties.Date);
        }
        if (limit > 0) {
            qb.limit(limit);
        }
        return qb.list();
    }

    /** The thread's messages not read yet. */
    public List<BMessage> getUnReadMessages() {
        if (id == null) {
            return new ArrayList<>();
        }
        // Matches rows whose IS_READ is not equal to true. The query goes through DaoCore's global
        // session, so the thread itself need not be attached.
        return DaoCore.getDaoSession().getMessageDao().queryBuilder()
                .where(BMessageDao.Properties.ThreadId.eq(id),
                        BMessageDao.Properties.IsRead.notEq(true))
                .list();
    }

    /** The members linked to this thread. */
    public List<BUser> getUsers() {
        List<BUser> users = new ArrayList<>();
        if (id == null) {
            return users;
        }
        // Unlike the message helpers, this needs the thread's own session, which it passes on to
        // each link.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        List<BLinkData> links = DaoCore.fetchEntitiesWithProperty(BLinkData.class, BLinkDataDao.Properties.ThreadId, id);
        for (BLinkData link : links) {
            // The links come from DaoCore, so each is given this thread's session before its user
            // is read.
            link.__setDaoSession(daoSession);
            BUser user = link.getUser();
            // Null users are skipped, and a user reached through several links is added once,
            // judged by List.contains and so by BUser's equals.
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }
        return users;
    }

    /** True when the user is linked to this thread. */
    public boolean hasUser(BUser user) {
        if (user == null || user.getId() == null || id == null) {
            return false;
        }
        // Counts matching link rows instead of loading users; any count above zero, including
        // duplicate links, gives true.
        return DaoCore.getDaoSession().getLinkDataDao().queryBuilder()
                .where(BLinkDataDao.Properties.ThreadId.eq(id), BLinkDataDao.Properties.UserId.eq(user.getId()))
                .count() > 0;
    }

    /** True for the open rooms anyone can read ("public" type or flagged public). */
    public boolean isPublic() {
        // Either condition is enough, so a room of another type with publicRoom set to true still
        // counts as public; a null publicRoom counts as false.
        return "public".equals(type) || Boolean.TRUE.equals(publicRoom);
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getEntityID() {
        return entityID;
    }

    @Override
    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public boolean isDeleted() {
        // A null deleted flag reads as false.
        return Boolean.TRUE.equals(deleted);
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorEntityId() {
        return creatorEntityId;
    }

    public void setCreatorEntityId(String creatorEntityId) {
        this.creatorEntityId = creatorEntityId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(Boolean userCreated) {
        this.userCreated = userCreated;
    }

    public Boolean getInvitesEnabled() {
        return invitesEnabled;
    }

    public void setInvitesEnabled(Boolean invitesEnabled) {
        this.invitesEnabled = invitesEnabled;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Long getInstallationId() {
        return installationId;
    }

    public void setInstallationId(Long installationId) {
        this.installationId = installationId;
    }

    public Long getCreator_ID() {
        return creator_ID;
    }

    public void setCreator_ID(Long creator_ID) {
        this.creator_ID = creator_ID;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }

    public Date getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(Date deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Null reads as false here; getNotChangeNameValue returns the stored null.
     */
    public boolean getNotChangeName() {
        return Boolean.TRUE.equals(notChangeName);
    }

    public Boolean getNotChangeNameValue() {
        return notChangeName;
    }

    public void setNotChangeName(Boolean notChangeName) {
        this.notChangeName = notChangeName;
    }

    public long getImageCount() {
        // Null reads as 0 here; getImageCountValue returns the stored object.
        return imageCount == null ? 0 : imageCount;
    }

    public Long getImageCountValue() {
        return imageCount;
    }

    public void setImageCount(Long imageCount) {
        this.imageCount = imageCount;
    }

    public Date getClearTime() {
        return clearTime;
    }

    public void setClearTime(Date clearTime) {
        this.clearTime = clearTime;
    }

    public Boolean getPublicRoom() {
        return publicRoom;
    }

    public void setPublicRoom(Boolean publicRoom) {
        this.publicRoom = publicRoom;
    }

    public int getUserHide() {
        // Null reads as 0 here; getUserHideValue returns the stored object.
        return userHide == null ? 0 : userHide;
    }

    public Integer getUserHideValue() {
        return userHide;
    }

    public void setUserHide(Integer userHide) {
        this.userHide = userHide;
    }

    public boolean getInRoom() {
        // Null reads as false here; getInRoomValue returns the stored object.
        return Boolean.TRUE.equals(inRoom);
    }

    public Boolean getInRoomValue() {
        return inRoom;
    }

    public void setInRoom(Boolean inRoom) {
        this.inRoom = inRoom;
    }

    public Integer getRoomOption() {
        // Declared as Integer but never null: an unset option reads as 0, while getRoomOptionValue
        // returns the stored value.
        return roomOption == null ? 0 : roomOption;
    }

    public Integer getRoomOptionValue() {
        return roomOption;
    }

    public void setRoomOption(Integer roomOption) {
        this.roomOption = roomOption;
    }

    public Integer getRoomTier() {
        return roomTier;
    }

    public void setRoomTier(Integer roomTier) {
        this.roomTier = roomTier;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getRoomMemberCount() {
        return roomMemberCount;
    }

    public void setRoomMemberCount(long roomMemberCount) {
        this.roomMemberCount = roomMemberCount;
    }

    public boolean isChatInvite() {
        return chatInvite;
    }

    public void setChatInvite(boolean chatInvite) {
        this.chatInvite = chatInvite;
    }
}
