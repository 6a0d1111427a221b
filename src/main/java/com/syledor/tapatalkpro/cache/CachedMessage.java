/*
 * Holds one inbox row as the columns of the MESSAGE table, with a full constructor and plain
 * accessors for storage, then a layer of typed views over those same fields for the inbox. Several
 * views share one field: msg_id serves as conversation, message and chat room id, conv_last_uid as
 * last message id and user key, and time_stamp as message time and update time. getType() reads a
 * null msg_type as 0, and the views that depend on it switch between chat room fields for type 2
 * and PM or conversation fields otherwise. The chat thread and the rendered preview live only in
 * memory, and the participants are decoded again from the conv_participants blob on every call.
 */
package com.syledor.tapatalkpro.cache;

import android.text.Spanned;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of MESSAGE: a forum PM, a conversation or a chat room summary shown in the inbox.
 * msg_type tells them apart (0 conversation, 1 PM, 2 chat room).
 */
public class CachedMessage {

    private Long id;
    private String tid;
    private String fid;
    private String fuid;
    private String msgId;
    /**
     * Read through getType(), which drives every type-dependent view below; a null here behaves
     * like 0.
     */
    private Integer msgType;
    private String title;
    private String content;
    /**
     * PM read flag: getUnreadFlag treats 1 as unread, and setReadState stores the inverse of the
     * read state it is given.
     */
    private Integer pmState;
    /**
     * Also read and written as the message time and the last update time, so all three names
     * always agree.
     */
    private java.util.Date timeStamp;
    private String pmInboxId;
    private String pmFromUserName;
    private String pmFromDisplayName;
    private String pmFromUid;
    private String pmSenderAvatar;
    private Integer convReplyCount;
    private Integer convParticipantCount;
    /**
     * Shared by getLastMessageId, getUserKey, setLastMsgId and setLastMessageId, so writing one of
     * them changes what the others return.
     */
    private String convLastUid;
    private Integer convUnreadCount;
    private Boolean convNewPost;
    /**
     * Raw bytes of a Java-serialized HashMap, decoded on demand by getUserInfoMap; the getter and
     * setter pass the array itself, not a copy.
     */
    private byte[] convParticipants;
    private Boolean convCanInvite;
    private Boolean convCanUpload;
    private Boolean convCanClose;
    private Boolean convIsClose;
    private Boolean convIsDeleted;
    private String forumName;
    private String chatRoomLogo;
    private String chatRoomName;
    private Boolean isChatUnread;
    private Boolean isChatRoomDeleted;
    /**
     * Also written by setUserHide, setVisibleStatus and setVisible; getUserHide reads a null value
     * as 0.
     */
    private Integer chatRoomVisibleStatus;
    /**
     * The three recipient columns are kept as opaque blobs; nothing in this class decodes them.
     */
    private byte[] pmRecipentUsernames;
    private byte[] pmRecipentDisplaynames;
    private byte[] pmRecipentUids;
    private String shortContent;

    /**
     * Not stored: the chat room of a msg_type 2 row, set by the inbox, or looked up by its id
     * (msg_id) for a row read back from the cache.
     */
    private transient BThread thread;
    /** Not stored: the preview text rendered once for the list. */
    private transient Spanned spannedContent;

    /**
     * Leaves every field null, so the typed views fall back to their defaults: type 0, unread flag
     * 0, visible status 0, and false for every boolean view.
     */
    public CachedMessage() {
    }

    /**
     * Argument order matches the column order of the MESSAGE table created in DaoMaster; since
     * many neighbouring arguments share a type, swapping two of them still compiles but stores
     * values in the wrong fields.
     */
    public CachedMessage(Long id, String tid, String fid, String fuid, String msgId, Integer msgType, String title, String content, Integer pmState, java.util.Date timeStamp, String pmInboxId, String pmFromUserName, String pmFromDisplayName, String pmFromUid, String pmSenderAvatar, Integer convReplyCount, Integer convParticipantCount, String convLastUid, Integer convUnreadCount, Boolean convNewPost, byte[] convParticipants, Boolean convCanInvite, Boolean convCanUpload, Boolean convCanClose, Boolean convIsClose, Boolean convIsDeleted, String forumName, String chatRoomLogo, String chatRoomName, Boolean isChatUnread, Boolean isChatRoomDeleted, Integer chatRoomVisibleStatus, byte[] pmRecipentUsernames, byte[] pmRecipentDisplaynames, byte[] pmRecipentUids, String shortContent) {
        this.id = id;
        this.tid = tid;
        this.fid = fid;
        this.fuid = fuid;
        this.msgId = msgId;
        this.msgType = msgType;
        this.title = title;
        this.content = content;
        this.pmState = pmState;
        this.timeStamp = timeStamp;
        this.pmInboxId = pmInboxId;
        this.pmFromUserName = pmFromUserName;
        this.pmFromDisplayName = pmFromDisplayName;
        this.pmFromUid = pmFromUid;
        this.pmSenderAvatar = pmSenderAvatar;
        this.convReplyCount = convReplyCount;
        this.convParticipantCount = convParticipantCount;
        this.convLastUid = convLastUid;
        this.convUnreadCount = convUnreadCount;
        this.convNewPost = convNewPost;
        this.convParticipants = convParticipants;
        this.convCanInvite = convCanInvite;
        this.convCanUpload = convCanUpload;
        this.convCanClose = convCanClose;
        this.convIsClose = convIsClose;
        this.convIsDeleted = convIsDeleted;
        this.forumName = forumName;
        this.chatRoomLogo = chatRoomLogo;
        this.chatRoomName = chatRoomName;
        this.isChatUnread = isChatUnread;
        this.isChatRoomDeleted = isChatRoomDeleted;
        this.chatRoomVisibleStatus = chatRoomVisibleStatus;
        this.pmRecipentUsernames = pmRecipentUsernames;
        this.pmRecipentDisplaynames = pmRecipentDisplaynames;
        this.pmRecipentUids = pmRecipentUids;
        this.shortContent = shortContent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPmState() {
        return pmState;
    }

    public void setPmState(Integer pmState) {
        this.pmState = pmState;
    }

    public java.util.Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(java.util.Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPmInboxId() {
        return pmInboxId;
    }

    public void setPmInboxId(String pmInboxId) {
        this.pmInboxId = pmInboxId;
    }

    public String getPmFromUserName() {
        return pmFromUserName;
    }

    public void setPmFromUserName(String pmFromUserName) {
        this.pmFromUserName = pmFromUserName;
    }

    public String getPmFromDisplayName() {
        return pmFromDisplayName;
    }

    public void setPmFromDisplayName(String pmFromDisplayName) {
        this.pmFromDisplayName = pmFromDisplayName;
    }

    public String getPmFromUid() {
        return pmFromUid;
    }

    public void setPmFromUid(String pmFromUid) {
        this.pmFromUid = pmFromUid;
    }

    public String getPmSenderAvatar() {
        return pmSenderAvatar;
    }

    public void setPmSenderAvatar(String pmSenderAvatar) {
        this.pmSenderAvatar = pmSenderAvatar;
    }

    public Integer getConvReplyCount() {
        return convReplyCount;
    }

    public void setConvReplyCount(Integer convReplyCount) {
        this.convReplyCount = convReplyCount;
    }

    public Integer getConvParticipantCount() {
        return convParticipantCount;
    }

    public void setConvParticipantCount(Integer convParticipantCount) {
        this.convParticipantCount = convParticipantCount;
    }

    public String getConvLastUid() {
        return convLastUid;
    }

    public void setConvLastUid(String convLastUid) {
        this.convLastUid = convLastUid;
    }

    public Integer getConvUnreadCount() {
        return convUnreadCount;
    }

    public void setConvUnreadCount(Integer convUnreadCount) {
        this.convUnreadCount = convUnreadCount;
    }

    public Boolean getConvNewPost() {
        return convNewPost;
    }

    public void setConvNewPost(Boolean convNewPost) {
        this.convNewPost = convNewPost;
    }

    /**
     * Returns the stored array reference, so writing into it changes this row's participants as
     * well.
     */
    public byte[] getConvParticipants() {
        return convParticipants;
    }

    public void setConvParticipants(byte[] convParticipants) {
        this.convParticipants = convParticipants;
    }

    public Boolean getConvCanInvite() {
        return convCanInvite;
    }

    public void setConvCanInvite(Boolean convCanInvite) {
        this.convCanInvite = convCanInvite;
    }

    public Boolean getConvCanUpload() {
        return convCanUpload;
    }

    public void setConvCanUpload(Boolean convCanUpload) {
        this.convCanUpload = convCanUpload;
    }

    public Boolean getConvCanClose() {
        return convCanClose;
    }

    public void setConvCanClose(Boolean convCanClose) {
        this.convCanClose = convCanClose;
    }

    public Boolean getConvIsClose() {
        return convIsClose;
    }

    public void setConvIsClose(Boolean convIsClose) {
        this.convIsClose = convIsClose;
    }

    public Boolean getConvIsDeleted() {
        return convIsDeleted;
    }

    public void setConvIsDeleted(Boolean convIsDeleted) {
        this.convIsDeleted = convIsDeleted;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getChatRoomLogo() {
        return chatRoomLogo;
    }

    public void setChatRoomLogo(String chatRoomLogo) {
        this.chatRoomLogo = chatRoomLogo;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        this.chatRoomName = chatRoomName;
    }

    public Boolean getIsChatUnread() {
        return isChatUnread;
    }

    public void setIsChatUnread(Boolean isChatUnread) {
        this.isChatUnread = isChatUnread;
    }

    public Boolean getIsChatRoomDeleted() {
        return isChatRoomDeleted;
    }

    public void setIsChatRoomDeleted(Boolean isChatRoomDeleted) {
        this.isChatRoomDeleted = isChatRoomDeleted;
    }

    public Integer getChatRoomVisibleStatus() {
        return chatRoomVisibleStatus;
    }

    public void setChatRoomVisibleStatus(Integer chatRoomVisibleStatus) {
        this.chatRoomVisibleStatus = chatRoomVisibleStatus;
    }

    public byte[] getPmRecipentUsernames() {
        return pmRecipentUsernames;
    }

    public void setPmRecipentUsernames(byte[] pmRecipentUsernames) {
        this.pmRecipentUsernames = pmRecipentUsernames;
    }

    public byte[] getPmRecipentDisplaynames() {
        return pmRecipentDisplaynames;
    }

    public void setPmRecipentDisplaynames(byte[] pmRecipentDisplaynames) {
        this.pmRecipentDisplaynames = pmRecipentDisplaynames;
    }

    public byte[] getPmRecipentUids() {
        return pmRecipentUids;
    }

    public void setPmRecipentUids(byte[] pmRecipentUids) {
        this.pmRecipentUids = pmRecipentUids;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }


    // Typed views on the columns, as the inbox reads them.

    public int getType() {
        // Unboxes with a default, so a row whose msg_type was never set takes the non-chat branch
        // of every view below instead of throwing on unboxing.
        return msgType == null ? 0 : msgType;
    }

    /**
     * Same value as getType under another name; the fetch type below is the same again.
     */
    public int getConversationType() {
        return getType();
    }

    public int getFetchType() {
        return getType();
    }

    public String getForumId() {
        return fid;
    }

    public String getAvatarForumId() {
        return fid;
    }

    /**
     * Conversation id and message id are both msg_id, which for a type 2 row is also the key that
     * getThread looks up.
     */
    public String getConversationId() {
        return msgId;
    }

    public String getMessageId() {
        return msgId;
    }

    public String getSubject() {
        return title;
    }

    /**
     * Preview is short_content, while the last message text below is the full content column.
     */
    public String getPreviewText() {
        return shortContent;
    }

    public String getLastMessageText() {
        return content;
    }

    /** For a chat room, the id of its newest message. */
    public String getLastMessageId() {
        return convLastUid;
    }

    /**
     * Both setters write conv_last_uid, so setting a chat room's last message id also changes the
     * value getUserKey returns.
     */
    public void setLastMsgId(String lastMsgId) {
        this.convLastUid = lastMsgId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.convLastUid = lastMessageId;
    }

    public java.util.Date getMsgTime() {
        return timeStamp;
    }

    public void setMsgTime(java.util.Date msgTime) {
        this.timeStamp = msgTime;
    }

    public java.util.Date getLastUpdateTime() {
        return timeStamp;
    }

    /** 1 while the PM is unread, else 0. */
    public Integer getUnreadFlag() {
        return pmState == null ? 0 : pmState;
    }

    public void setReadState(int readState) {
        // Inverts the argument: readState 1 stores pm_state 0, and any other value, for example 0
        // or 2, stores 1, which getUnreadFlag then reports as unread.
        this.pmState = readState == 1 ? 0 : 1;
    }

    public boolean isConvNewPost() {
        // Boolean.TRUE.equals gives false for null as well as for FALSE, so an unset column never
        // reads as unread.
        return Boolean.TRUE.equals(convNewPost);
    }

    public boolean isChatUnread() {
        return Boolean.TRUE.equals(isChatUnread);
    }

    public boolean hasUnreadChat() {
        return isChatUnread();
    }

    public void setChatUnread(boolean unread) {
        this.isChatUnread = unread;
    }

    /** A chat room is unread by its own flag, a conversation by its new-post flag. */
    public boolean isUnread() {
        return getType() == 2 ? isChatUnread() : isConvNewPost();
    }

    public boolean hasUnread() {
        return isUnread();
    }

    public void setUnread(boolean unread) {
        // Writes the same flag that isUnread reads for this type, so setUnread(true) on a type 1
        // row sets conv_new_post and leaves is_chat_unread untouched.
        if (getType() == 2) {
            this.isChatUnread = unread;
        } else {
            this.convNewPost = unread;
        }
    }

    public boolean isChatRoomDeleted() {
        return Boolean.TRUE.equals(isChatRoomDeleted);
    }

    public void setChatRoomDeleted(boolean deleted) {
        this.isChatRoomDeleted = deleted;
    }

    /**
     * Sets only the chat room deleted flag; conv_is_deleted keeps its value.
     */
    public void setDeleted(boolean deleted) {
        this.isChatRoomDeleted = deleted;
    }

    /** 0 shown, 1 hidden by the user. */
    public int getUserHide() {
        return chatRoomVisibleStatus == null ? 0 : chatRoomVisibleStatus;
    }

    public void setUserHide(int userHide) {
        this.chatRoomVisibleStatus = userHide;
    }

    public void setVisibleStatus(int visibleStatus) {
        this.chatRoomVisibleStatus = visibleStatus;
    }

    public void setVisible(Boolean visible) {
        // true maps to 0 (shown), while both false and null map to 1 (hidden).
        this.chatRoomVisibleStatus = Boolean.TRUE.equals(visible) ? 0 : 1;
    }

    /** A chat room shows its room name, a PM its sender. */
    public String getName() {
        // For types 0 and 1 this is the PM sender's display name, which may be null when that
        // column is unset.
        return getType() == 2 ? chatRoomName : pmFromDisplayName;
    }

    public void setName(String name) {
        // Writes only chat_room_name, so the new name shows through getName only while the row is
        // type 2.
        this.chatRoomName = name;
    }

    public String getDisplayName() {
        return getName();
    }

    public void setLogo(String logo) {
        this.chatRoomLogo = logo;
    }

    public String getIconUrl() {
        // Follows the same type switch as getAvatarUrl: the room logo for type 2, the sender
        // avatar otherwise.
        return getAvatarUrl();
    }

    public String getChatAvatarUrl() {
        return chatRoomLogo;
    }

    public String getAvatarUrl() {
        return getType() == 2 ? chatRoomLogo : pmSenderAvatar;
    }

    public BThread getThread() {
        // The lookup result is kept in the field, so later calls skip it; a null result is not
        // kept, so a missing thread is fetched again on each call. Rows of other types, or without
        // msg_id, return only what setThread stored.
        if (thread == null && getType() == 2 && msgId != null) {
            thread = DaoCore.fetchEntity(BThread.class, msgId);
        }
        return thread;
    }

    public void setThread(BThread thread) {
        this.thread = thread;
    }

    public BThread getChatThread() {
        return getThread();
    }

    public Spanned getSpannedContent() {
        return spannedContent;
    }

    public void setSpannedContent(Spanned spannedContent) {
        this.spannedContent = spannedContent;
    }

    /** The key of the user whose details the list shows: the last poster. */
    public String getUserKey() {
        return convLastUid;
    }

    /**
     * The participants stored in conv_participants: a serialized map from user id to that user's
     * details ("username", "icon_url"). Empty when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getUserInfoMap() {
        // With no blob stored, no stream is opened and the method goes straight to the empty map.
        if (convParticipants != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(convParticipants));
                try {
                    // The cast checks only that the object is a HashMap; any other serialized type
                    // throws ClassCastException, which the catch below handles.
                    return (HashMap<String, Object>) in.readObject();
                } finally {
                    // Closing in finally runs after the object is read, so the stream is closed on
                    // the return path as well as on failure.
                    in.close();
                }
            } catch (Exception e) {
                // A read or cast failure is only printed; the caller then gets an empty map, the
                // same result as when nothing is stored.
                e.printStackTrace();
            }
        }
        // A new map is built on each call, so a caller may modify it without touching this row.
        return new HashMap<>();
    }

    public ArrayList<UserInfo> getParticipants() {
        ArrayList<UserInfo> participants = new ArrayList<>();
        for (Map.Entry<String, Object> entry : getUserInfoMap().entrySet()) {
            // Entries whose value is not a Map are skipped, so the list can hold fewer users than
            // the map has keys.
            if (entry.getValue() instanceof Map) {
                Map details = (Map) entry.getValue();
                UserInfo userInfo = new UserInfo();
                // The map key goes in as the second argument, between the "username" and
                // "icon_url" values. A missing detail passes null, but a non-String value throws
                // ClassCastException here, outside any catch.
                userInfo.initUserInfo((String) details.get("username"), entry.getKey(), (String) details.get("icon_url"));
                participants.add(userInfo);
            }
        }
        return participants;
    }
}
