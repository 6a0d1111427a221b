package com.ralberia.chatsdk.dao;

import chat.sdk.network.managers.NetworkAdapter;
import chat.sdk.network.managers.NetworkManager;

import com.ralberia.chatsdk.dao.core.DaoCore;
import com.ralberia.chatsdk.dao.entities.Entity;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat user. The entity id is the user's chat (au_id) id; name and avatar live in the metadata
 * JSON column. Users are linked to threads through BLinkData and to other users (blocked users)
 * through BUserConnection.
 */
public class BUser extends Entity {

    /** Metadata key of the user name. */
    public static final String META_NAME = "name";
    /** Metadata key of the avatar url. */
    public static final String META_PICTURE_THUMBNAIL = "imageThumbnail";
    /** Metadata key of the VIP flag. */
    public static final String META_VIP = "vip";
    /** Metadata key of the user's forum user name. */
    public static final String META_FORUM_USER_NAME = "forum_username";
    /** Metadata key of the user's forum user id. */
    public static final String META_FUID = "fuid";
    /** Metadata key of the server's "rooms updated" mark. */
    public static final String META_ROOMS_UPDATED = "roomsUpdated";

    private Long id;
    private String entityID;
    private String messageColor;
    private Boolean Online;
    private String Metadata;
    private Long installationId;

    /** The user's role in the room it was loaded for (0 member, 1 admin, 2 moderator, 3 owner); not stored. */
    private int role;

    /** Number of unread messages shown with the user; not stored. */
    private int messageCount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public BUser() {
    }

    public BUser(Long id) {
        this.id = id;
    }

    /** A user not stored yet, with its chat id and metadata JSON. */
    public BUser(String entityID, String metadata) {
        this.entityID = entityID;
        this.Metadata = metadata;
    }

    public BUser(Long id, String entityID, String messageColor, Boolean Online, String Metadata, Long installationId) {
        this.id = id;
        this.entityID = entityID;
        this.messageColor = messageColor;
        this.Online = Online;
        this.Metadata = Metadata;
        this.installationId = installationId;
    }

    /**
     * Reads a room member from a server JSON object ("au_id", "username", "avatar", "role", "vip",
     * "forum_username", "fuid") into
     * the stored user with that id; null when the object has no id.
     */
    public static BUser optBUser(JSONObject json) {
        if (json == null) {
            return null;
        }
        String auid = json.optString("au_id", "");
        if (auid.length() == 0 || "0".equals(auid)) {
            return null;
        }
        BUser user = DaoCore.fetchOrCreateEntity(BUser.class, auid);
        String name = json.optString("username", "");
        if (name.length() > 0) {
            user.setName(name);
        }
        String avatar = json.optString("avatar", "");
        if (avatar.length() > 0) {
            user.setPictureThumbnail(avatar);
        }
        user.setRole(json.optInt("role", 0));
        user.setIsVip(json.optBoolean("vip", false));
        String forumUserName = json.optString("forum_username", "");
        if (forumUserName.length() > 0) {
            user.setForumUserName(forumUserName);
        }
        user.setFuid(json.optInt("fuid", 0));
        return user;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public Boolean getOnline() {
        return Online;
    }

    public void setOnline(Boolean Online) {
        this.Online = Online;
    }

    public String getMetadata() {
        return Metadata;
    }

    public void setMetadata(String Metadata) {
        this.Metadata = Metadata;
    }

    public Long getInstallationId() {
        return installationId;
    }

    public void setInstallationId(Long installationId) {
        this.installationId = installationId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    private JSONObject metadataJson() {
        if (Metadata == null || Metadata.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(Metadata);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private String metaString(String key) {
        JSONObject json = metadataJson();
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private void setMetaString(String key, String value) {
        JSONObject json = metadataJson();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            return;
        }
        Metadata = json.toString();
    }

    public String getName() {
        return metaString(META_NAME);
    }

    public void setName(String name) {
        setMetaString(META_NAME, name);
    }

    public String getPictureThumbnail() {
        return metaString(META_PICTURE_THUMBNAIL);
    }

    public void setPictureThumbnail(String url) {
        setMetaString(META_PICTURE_THUMBNAIL, url);
    }

    /** True for a VIP member. */
    public boolean isVip() {
        return metadataJson().optBoolean(META_VIP, false);
    }

    public void setIsVip(boolean vip) {
        JSONObject json = metadataJson();
        try {
            json.put(META_VIP, vip);
        } catch (JSONException e) {
            return;
        }
        Metadata = json.toString();
    }

    /** The user's name on the forum of the room, or null. */
    public String getForumUserName() {
        return metaString(META_FORUM_USER_NAME);
    }

    public void setForumUserName(String forumUserName) {
        setMetaString(META_FORUM_USER_NAME, forumUserName);
    }

    /** The user's id on the forum of the room, 0 when unknown. */
    public int getFuid() {
        return metadataJson().optInt(META_FUID, 0);
    }

    public void setFuid(int fuid) {
        JSONObject json = metadataJson();
        try {
            json.put(META_FUID, fuid);
        } catch (JSONException e) {
            return;
        }
        Metadata = json.toString();
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    /** The last "rooms updated" mark the server sent for this user. */
    public String getUserRoomsUpdated() {
        return metaString(META_ROOMS_UPDATED);
    }

    public void setUserRoomsUpdated(String roomsUpdated) {
        setMetaString(META_ROOMS_UPDATED, roomsUpdated);
    }

    /** True when this is the signed-in chat user. */
    public boolean isMe() {
        NetworkAdapter adapter = NetworkManager.getInstance().getNetworkAdapter();
        BUser current = adapter == null ? null : adapter.getCurrentUser();
        return current != null && entityID != null && entityID.equals(current.getEntityID());
    }

    /** The push channel of this user, made from its chat id. */
    public String pushChannel() {
        return entityID == null ? null : "user_" + entityID.replace(":", "_");
    }

    private DaoSession session() {
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        return daoSession;
    }

    /** The threads this user is linked to. */
    public List<BThread> getThreads() {
        List<BThread> threads = new ArrayList<>();
        if (id == null) {
            return threads;
        }
        List<BLinkData> links = DaoCore.fetchEntitiesWithProperty(BLinkData.class, BLinkDataDao.Properties.UserId, id);
        for (BLinkData link : links) {
            link.__setDaoSession(session());
            BThread thread = link.getThread();
            if (thread != null && !threads.contains(thread)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** This user's stored connections (all types). */
    public List<BUserConnection> getConnections() {
        if (id == null) {
            return new ArrayList<>();
        }
        return session().getUserConnectionDao().loadByOwnerId(id);
    }

    /** Records a connection of the given type (2 = blocked) from this user to user, once. */
    public BUserConnection connectUser(BUser user, int type) {
        if (user == null || user.getEntityID() == null) {
            return null;
        }
        BUserConnection connection = DaoCore.fetchEntityWithProperties(BUserConnection.class,
                new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID, BUserConnectionDao.Properties.Type},
                getId(), user.getEntityID(), type);
        if (connection == null) {
            connection = new BUserConnection(null, user.getEntityID(), type, getId());
            DaoCore.createEntity(connection);
        }
        return connection;
    }

    /** The users this user has a connection of the given type to. */
    public List<BUser> connectionsWithType(int type) {
        List<BUser> users = new ArrayList<>();
        for (BUserConnection connection : getConnections()) {
            if (connection.getType() != null && connection.getType() == type) {
                users.add(DaoCore.fetchOrCreateEntity(BUser.class, connection.getEntityID()));
            }
        }
        return users;
    }
}
