package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import common.util.text.helper.StringHelper;

import java.util.Iterator;
import java.util.List;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<CachedMessage, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity CachedMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tid = new Property(1, String.class, "tid", false, "TID");
        public final static Property Fid = new Property(2, String.class, "fid", false, "FID");
        public final static Property Fuid = new Property(3, String.class, "fuid", false, "FUID");
        public final static Property Msg_id = new Property(4, String.class, "msg_id", false, "MSG_ID");
        public final static Property Msg_type = new Property(5, Integer.class, "msg_type", false, "MSG_TYPE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Pm_state = new Property(8, Integer.class, "pm_state", false, "PM_STATE");
        public final static Property TimeStamp = new Property(9, java.util.Date.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Pm_inbox_id = new Property(10, String.class, "pm_inbox_id", false, "PM_INBOX_ID");
        public final static Property Pm_from_user_name = new Property(11, String.class, "pm_from_user_name", false, "PM_FROM_USER_NAME");
        public final static Property Pm_from_display_name = new Property(12, String.class, "pm_from_display_name", false, "PM_FROM_DISPLAY_NAME");
        public final static Property Pm_from_uid = new Property(13, String.class, "pm_from_uid", false, "PM_FROM_UID");
        public final static Property Pm_sender_avatar = new Property(14, String.class, "pm_sender_avatar", false, "PM_SENDER_AVATAR");
        public final static Property Conv_reply_count = new Property(15, Integer.class, "conv_reply_count", false, "CONV_REPLY_COUNT");
        public final static Property Conv_participant_count = new Property(16, Integer.class, "conv_participant_count", false, "CONV_PARTICIPANT_COUNT");
        public final static Property Conv_last_uid = new Property(17, String.class, "conv_last_uid", false, "CONV_LAST_UID");
        public final static Property Conv_unread_count = new Property(18, Integer.class, "conv_unread_count", false, "CONV_UNREAD_COUNT");
        public final static Property Conv_new_post = new Property(19, Boolean.class, "conv_new_post", false, "CONV_NEW_POST");
        public final static Property Conv_participants = new Property(20, byte[].class, "conv_participants", false, "CONV_PARTICIPANTS");
        public final static Property Conv_can_invite = new Property(21, Boolean.class, "conv_can_invite", false, "CONV_CAN_INVITE");
        public final static Property Conv_can_upload = new Property(22, Boolean.class, "conv_can_upload", false, "CONV_CAN_UPLOAD");
        public final static Property Conv_can_close = new Property(23, Boolean.class, "conv_can_close", false, "CONV_CAN_CLOSE");
        public final static Property Conv_is_close = new Property(24, Boolean.class, "conv_is_close", false, "CONV_IS_CLOSE");
        public final static Property Conv_is_deleted = new Property(25, Boolean.class, "conv_is_deleted", false, "CONV_IS_DELETED");
        public final static Property Forum_name = new Property(26, String.class, "forum_name", false, "FORUM_NAME");
        public final static Property Chat_room_logo = new Property(27, String.class, "chat_room_logo", false, "CHAT_ROOM_LOGO");
        public final static Property Chat_room_name = new Property(28, String.class, "chat_room_name", false, "CHAT_ROOM_NAME");
        public final static Property Is_chat_unread = new Property(29, Boolean.class, "is_chat_unread", false, "IS_CHAT_UNREAD");
        public final static Property Is_chat_room_deleted = new Property(30, Boolean.class, "is_chat_room_deleted", false, "IS_CHAT_ROOM_DELETED");
        public final static Property Chat_Room_Visible_Status = new Property(31, Integer.class, "chat_room_visible_status", false, "CHAT_ROOM_VISIBLE_STATUS");
        public final static Property Pm_recipent_usernames = new Property(32, byte[].class, "pm_recipent_usernames", false, "PM_RECIPENT_USERNAMES");
        public final static Property Pm_recipent_dispalynames = new Property(33, byte[].class, "pm_recipent_displaynames", false, "PM_RECIPENT_DISPLAYNAMES");
        public final static Property Pm_recipent_uids = new Property(34, byte[].class, "pm_recipent_uids", false, "PM_RECIPENT_UIDS");
        public final static Property Short_content = new Property(35, String.class, "short_content", false, "SHORT_CONTENT");
    }


    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CachedMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(2, tid);
        }
 
        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(3, fid);
        }
 
        String fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindString(4, fuid);
        }
 
        String msg_id = entity.getMsgId();
        if (msg_id != null) {
            stmt.bindString(5, msg_id);
        }
 
        Integer msg_type = entity.getMsgType();
        if (msg_type != null) {
            stmt.bindLong(6, msg_type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        Integer pm_state = entity.getPmState();
        if (pm_state != null) {
            stmt.bindLong(9, pm_state);
        }
 
        java.util.Date timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(10, timeStamp.getTime());
        }
 
        String pm_inbox_id = entity.getPmInboxId();
        if (pm_inbox_id != null) {
            stmt.bindString(11, pm_inbox_id);
        }
 
        String pm_from_user_name = entity.getPmFromUserName();
        if (pm_from_user_name != null) {
            stmt.bindString(12, pm_from_user_name);
        }
 
        String pm_from_display_name = entity.getPmFromDisplayName();
        if (pm_from_display_name != null) {
            stmt.bindString(13, pm_from_display_name);
        }
 
        String pm_from_uid = entity.getPmFromUid();
        if (pm_from_uid != null) {
            stmt.bindString(14, pm_from_uid);
        }
 
        String pm_sender_avatar = entity.getPmSenderAvatar();
        if (pm_sender_avatar != null) {
            stmt.bindString(15, pm_sender_avatar);
        }
 
        Integer conv_reply_count = entity.getConvReplyCount();
        if (conv_reply_count != null) {
            stmt.bindLong(16, conv_reply_count);
        }
 
        Integer conv_participant_count = entity.getConvParticipantCount();
        if (conv_participant_count != null) {
            stmt.bindLong(17, conv_participant_count);
        }
 
        String conv_last_uid = entity.getConvLastUid();
        if (conv_last_uid != null) {
            stmt.bindString(18, conv_last_uid);
        }
 
        Integer conv_unread_count = entity.getConvUnreadCount();
        if (conv_unread_count != null) {
            stmt.bindLong(19, conv_unread_count);
        }
 
        Boolean conv_new_post = entity.getConvNewPost();
        if (conv_new_post != null) {
            stmt.bindLong(20, conv_new_post ? 1L: 0L);
        }
 
        byte[] conv_participants = entity.getConvParticipants();
        if (conv_participants != null) {
            stmt.bindBlob(21, conv_participants);
        }
 
        Boolean conv_can_invite = entity.getConvCanInvite();
        if (conv_can_invite != null) {
            stmt.bindLong(22, conv_can_invite ? 1L: 0L);
        }
 
        Boolean conv_can_upload = entity.getConvCanUpload();
        if (conv_can_upload != null) {
            stmt.bindLong(23, conv_can_upload ? 1L: 0L);
        }
 
        Boolean conv_can_close = entity.getConvCanClose();
        if (conv_can_close != null) {
            stmt.bindLong(24, conv_can_close ? 1L: 0L);
        }
 
        Boolean conv_is_close = entity.getConvIsClose();
        if (conv_is_close != null) {
            stmt.bindLong(25, conv_is_close ? 1L: 0L);
        }
 
        Boolean conv_is_deleted = entity.getConvIsDeleted();
        if (conv_is_deleted != null) {
            stmt.bindLong(26, conv_is_deleted ? 1L: 0L);
        }
 
        String forum_name = entity.getForumName();
        if (forum_name != null) {
            stmt.bindString(27, forum_name);
        }
 
        String chat_room_logo = entity.getChatRoomLogo();
        if (chat_room_logo != null) {
            stmt.bindString(28, chat_room_logo);
        }
 
        String chat_room_name = entity.getChatRoomName();
        if (chat_room_name != null) {
            stmt.bindString(29, chat_room_name);
        }
 
        Boolean is_chat_unread = entity.getIsChatUnread();
        if (is_chat_unread != null) {
            stmt.bindLong(30, is_chat_unread ? 1L: 0L);
        }
 
        Boolean is_chat_room_deleted = entity.getIsChatRoomDeleted();
        if (is_chat_room_deleted != null) {
            stmt.bindLong(31, is_chat_room_deleted ? 1L: 0L);
        }
 
        Integer chat_room_visible_status = entity.getChatRoomVisibleStatus();
        if (chat_room_visible_status != null) {
            stmt.bindLong(32, chat_room_visible_status);
        }
 
        byte[] pm_recipent_usernames = entity.getPmRecipentUsernames();
        if (pm_recipent_usernames != null) {
            stmt.bindBlob(33, pm_recipent_usernames);
        }
 
        byte[] pm_recipent_dispalynames = entity.getPmRecipentDisplaynames();
        if (pm_recipent_dispalynames != null) {
            stmt.bindBlob(34, pm_recipent_dispalynames);
        }
 
        byte[] pm_recipent_uids = entity.getPmRecipentUids();
        if (pm_recipent_uids != null) {
            stmt.bindBlob(35, pm_recipent_uids);
        }
 
        String short_content = entity.getShortContent();
        if (short_content != null) {
            stmt.bindString(36, short_content);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CachedMessage entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected Long updateKeyAfterInsert(CachedMessage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public CachedMessage readEntity(Cursor cursor, int offset) {
        CachedMessage entity = new CachedMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msg_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // pm_state
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // timeStamp
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pm_inbox_id
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // pm_from_user_name
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pm_from_display_name
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pm_from_uid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // pm_sender_avatar
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // conv_reply_count
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // conv_participant_count
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // conv_last_uid
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // conv_unread_count
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // conv_new_post
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // conv_participants
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // conv_can_invite
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // conv_can_upload
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // conv_can_close
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // conv_is_close
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // conv_is_deleted
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // forum_name
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // chat_room_logo
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // chat_room_name
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // is_chat_unread
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // is_chat_room_deleted
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // chat_room_visible_status
            cursor.isNull(offset + 32) ? null : cursor.getBlob(offset + 32), // pm_recipent_usernames
            cursor.isNull(offset + 33) ? null : cursor.getBlob(offset + 33), // pm_recipent_dispalynames
            cursor.isNull(offset + 34) ? null : cursor.getBlob(offset + 34), // pm_recipent_uids
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35) // short_content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CachedMessage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPmState(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTimeStamp(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setPmInboxId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPmFromUserName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPmFromDisplayName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPmFromUid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPmSenderAvatar(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setConvReplyCount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setConvParticipantCount(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setConvLastUid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setConvUnreadCount(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setConvNewPost(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setConvParticipants(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setConvCanInvite(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setConvCanUpload(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setConvCanClose(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setConvIsClose(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setConvIsDeleted(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setForumName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setChatRoomLogo(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setChatRoomName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setIsChatUnread(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setIsChatRoomDeleted(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setChatRoomVisibleStatus(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setPmRecipentUsernames(cursor.isNull(offset + 32) ? null : cursor.getBlob(offset + 32));
        entity.setPmRecipentDisplaynames(cursor.isNull(offset + 33) ? null : cursor.getBlob(offset + 33));
        entity.setPmRecipentUids(cursor.isNull(offset + 34) ? null : cursor.getBlob(offset + 34));
        entity.setShortContent(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public void resetPmState(ForumStatus forumStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ").append("MESSAGE").append(" SET ");
        sb.append(Properties.Pm_state.columnName+"=0");
        sb.append(" WHERE ");
        sb.append(Properties.Tid.columnName + "=?");
        sb.append(" AND ");
        sb.append(Properties.Fid.columnName + "=?");
        sb.append(" AND ");
        sb.append(Properties.Fuid.columnName + "=?");
        sb.append(" AND ");
        sb.append(Properties.Pm_state.columnName + "= 1");
        sb.append(" AND ");
        sb.append(Properties.Msg_type.columnName).append(" IN (").append(1).append(")");
        Object[] args = new Object[]{UserSession.getInstance().getUserId(), forumStatus.tapatalkForum.getId(),
                forumStatus.tapatalkForum.getUserId()};
        SQLiteDatabase db = DaoManager.getDaoSession().getDatabase();
        String str = sb.toString();
        db.execSQL(str, args);
    }

    public void deleteMessage(String fid, String fuid, String msgId) {
        try {
            QueryBuilder qb = this.queryBuilder();
            qb.where(MessageDao.Properties.Fid.eq(fid), MessageDao.Properties.Msg_type.eq(0), MessageDao.Properties.Msg_id.eq(msgId), MessageDao.Properties.Fuid.eq(fuid));
            List results = qb.list();
            if(results != null && results.size() > 0) {
                this.delete((CachedMessage) results.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Flags the matching chat rooms (msg_type 2) as deleted and stores them again
    public void markChatRoomsDeleted(Object... args) {
        List cachedMessageList = DaoManager.getMessageDao().queryBuilder().where(StringHelper.toCondition(MessageDao.Properties.Tid), MessageDao.Properties.Fid.in(args), StringHelper.toCondition(MessageDao.Properties.Fuid), MessageDao.Properties.Msg_id.in(args), MessageDao.Properties.Msg_type.eq(Integer.valueOf(2))).list();

        try {
            Iterator e = cachedMessageList.iterator();

            while (e.hasNext()) {
                CachedMessage cachedMessage = (CachedMessage) e.next();
                cachedMessage.setIsChatRoomDeleted(Boolean.valueOf(true));
            }

            DaoManager.getMessageDao().insertOrReplaceInTx((Iterable) cachedMessageList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean hasChatRoom(String id) {
        try {
            QueryBuilder qb = DaoManager.getMessageDao().queryBuilder();
            qb.where(MessageDao.Properties.Tid.eq(Integer.valueOf(UserSession.getInstance().getUserId())), MessageDao.Properties.Fid.in(id), MessageDao.Properties.Fuid.eq(Integer.valueOf(UserSession.getInstance().getUserId())), MessageDao.Properties.Msg_id.in(id), MessageDao.Properties.Msg_type.eq(Integer.valueOf(2)));
            List e = qb.list();
            return !StringUtils.isEmpty(e);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
