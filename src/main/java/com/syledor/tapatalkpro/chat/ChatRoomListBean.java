/*
 * Carries the fields of one chat room as private values behind getter and setter pairs, with no
 * logic beyond storing them. Boxed fields (Integer, Long, Boolean) read back as null until set,
 * while long and int fields read back as 0. The list order overrides the ForumListItem accessors,
 * so code reading a ForumListItem's order gets the value stored here.
 */
package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.ForumListItem;

/**
 * One chat room as the room list and forum data send it (ChatManager.parseRoomListBean): the room
 * itself, the user's place in it and its last message. Times are in milliseconds. As an entry of
 * the user's forum list it carries a list order.
 */
public class ChatRoomListBean extends ForumListItem {

    /**
     * Kept fixed so serialized copies stay readable after compatible field changes; changing it
     * makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Room id as a string; nothing here checks that it is set or non-empty.
     */
    private String roomId;
    private String roomType;
    private String roomName;
    private String roomLogo;
    private String msgId;
    /**
     * Time of the room's last message; 0 when never set, which reads as the epoch.
     */
    private long msgTime;
    /**
     * Boxed, so null means the value never arrived rather than 0; the same holds for every
     * Integer, Long and Boolean field below.
     */
    private Integer userHide;
    private long lastUserReadTime;
    private String msgUid;
    private Integer msgType;
    private String msgText;
    private Integer userRole;
    private long roomCreatTime;
    private Long imageCount;
    private String roomCreator;
    private Boolean roomInvite;
    private Boolean publicRoom;
    private Long roomUsersCount;
    private Boolean notChangeName;
    private long msgClearTime;
    /**
     * Plain int, unlike the other flags, so it reads 0 rather than null when unset; it is read
     * through isprivate().
     */
    private int isprivate;
    private Integer roomOption;
    private Integer roomTier;
    private Boolean roomOwner;
    private String description;
    private Boolean userPush;
    private long userJoin;
    private String msgUserName;
    private String msgLogo;
    private String msgFusername;
    /**
     * Backs the ForumListItem order overrides at the end of the class; 0 until set.
     */
    private long listOrder;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomLogo() {
        return roomLogo;
    }

    public void setRoomLogo(String roomLogo) {
        this.roomLogo = roomLogo;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Integer getUserHide() {
        return userHide;
    }

    public void setUserHide(Integer userHide) {
        this.userHide = userHide;
    }

    public long getLastUserReadTime() {
        return lastUserReadTime;
    }

    public void setLastUserReadTime(long lastUserReadTime) {
        this.lastUserReadTime = lastUserReadTime;
    }

    public String getMsgUid() {
        return msgUid;
    }

    public void setMsgUid(String msgUid) {
        this.msgUid = msgUid;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public long getRoomCreatTime() {
        return roomCreatTime;
    }

    public void setRoomCreatTime(long roomCreatTime) {
        this.roomCreatTime = roomCreatTime;
    }

    public Long getImageCount() {
        return imageCount;
    }

    public void setImageCount(Long imageCount) {
        this.imageCount = imageCount;
    }

    public String getRoomCreator() {
        return roomCreator;
    }

    public void setRoomCreator(String roomCreator) {
        this.roomCreator = roomCreator;
    }

    /**
     * Returns the Boolean itself, so null when unset; Boolean.TRUE.equals(...) avoids a
     * NullPointerException that unboxing in a condition would throw.
     */
    public Boolean isRoomInvite() {
        return roomInvite;
    }

    public void setRoomInvite(Boolean roomInvite) {
        this.roomInvite = roomInvite;
    }

    public Boolean isPublicRoom() {
        return publicRoom;
    }

    public void setPublicRoom(Boolean publicRoom) {
        this.publicRoom = publicRoom;
    }

    /**
     * Null, not 0, when the count was never given.
     */
    public Long getRoomUsersCount() {
        return roomUsersCount;
    }

    public void setRoomUsersCount(Long roomUsersCount) {
        this.roomUsersCount = roomUsersCount;
    }

    public Boolean isNotChangeName() {
        return notChangeName;
    }

    public void setNotChangeName(Boolean notChangeName) {
        this.notChangeName = notChangeName;
    }

    public long getMsgClearTime() {
        return msgClearTime;
    }

    public void setMsgClearTime(long msgClearTime) {
        this.msgClearTime = msgClearTime;
    }

    /**
     * Null when unset, like roomTier below; nothing here limits the range of either.
     */
    public Integer getRoomOption() {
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

    public void setRoomOwner(Boolean roomOwner) {
        this.roomOwner = roomOwner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean isUserPush() {
        return userPush;
    }

    public void setUserPush(Boolean userPush) {
        this.userPush = userPush;
    }

    /**
     * Plain long, so 0 when never set.
     */
    public void setUserJoin(long userJoin) {
        this.userJoin = userJoin;
    }

    public void setMsgUserName(String msgUserName) {
        this.msgUserName = msgUserName;
    }

    public void setMsgLogo(String msgLogo) {
        this.msgLogo = msgLogo;
    }

    public void setMsgFusername(String msgFusername) {
        this.msgFusername = msgFusername;
    }

    /**
     * Returns the int itself despite the is-prefix; no conversion to boolean happens here.
     */
    public int isprivate() {
        return isprivate;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }

    /**
     * Returns the room's own stored order in place of ForumListItem's version for this type.
     */
    @Override
    public long getListOrder() {
        return listOrder;
    }

    /**
     * Stores the order without bounds; negative or duplicate values are kept as given.
     */
    @Override
    public void setListOrder(long listOrder) {
        this.listOrder = listOrder;
    }
}
