/*
 * Maps BMessage objects to rows of the BMESSAGE SQLite table through greenDAO's AbstractDao, which
 * calls these hooks when it inserts, loads, refreshes and updates. Properties fixes each column's
 * ordinal. bindValues writes a message into statement parameter ordinal + 1, and both readEntity
 * overloads read cursor column offset + ordinal, so all three must keep the same column order.
 * Dates are stored as epoch milliseconds and Booleans as 1 or 0. attachEntity gives each attached
 * message the DaoSession its relation getters need, and loadPage and loadImageMessages add the
 * app's own queries.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table BMESSAGE.
 */
public class BMessageDao extends AbstractDao<BMessage, Long> {

    public static final String TABLENAME = "BMESSAGE";

    /**
     * Properties of entity BMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id; readKey reads it at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EntityID = new Property(1, String.class, "entityID", false, "ENTITY_ID");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property IsRead = new Property(3, Boolean.class, "isRead", false, "IS_READ");
        public final static Property ResourcesPath = new Property(4, String.class, "resourcesPath", false, "RESOURCES_PATH");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property ImageDimensions = new Property(6, String.class, "imageDimensions", false, "IMAGE_DIMENSIONS");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Delivered = new Property(8, Integer.class, "delivered", false, "DELIVERED");
        public final static Property ThreadId = new Property(9, Long.class, "threadId", false, "THREAD_ID");
        public final static Property SenderId = new Property(10, Long.class, "senderId", false, "SENDER_ID");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        /**
         * The Java field is likeList but the column is LIKES, so queries must use this constant
         * rather than derive the column name from the field.
         */
        public final static Property Likes = new Property(12, String.class, "likeList", false, "LIKES");
        public final static Property OriginalData = new Property(13, String.class, "originalData", false, "ORIGINAL_DATA");
        public final static Property ThreadEntryId = new Property(14, String.class, "threadEntryId", false, "THREAD_ENTRYID");
        public final static Property ForumUid = new Property(15, String.class, "forumUid", false, "FORUM_UID");
        public final static Property ForumUserName = new Property(16, String.class, "forumUserName", false, "FORUM_USER_NAME");
        public final static Property ImageAdultScore = new Property(17, Integer.class, "imageAdultScore", false, "IMAGE_ADULT_SCORE");
    };

    /**
     * Kept here as well as in the base class so attachEntity can hand it to each message and
     * loadImageMessages can reach the thread DAO.
     */
    private DaoSession daoSession;

    public BMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BMessage entity) {
        // The statement is reused, so it is cleared first. Any parameter skipped below for a null
        // value is then bound as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL; after an insert the base class passes the new row
        // id to updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String entityID = entity.getEntityID();
        if (entityID != null) {
            stmt.bindString(2, entityID);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds, which is the unit loadPage and BThread's date filters
            // compare against.
            stmt.bindLong(3, date.getTime());
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // Booleans become 1 or 0; readEntity maps any nonzero value back to true.
            stmt.bindLong(4, isRead ? 1L: 0L);
        }
 
        String resourcesPath = entity.getResourcesPath();
        if (resourcesPath != null) {
            stmt.bindString(5, resourcesPath);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String imageDimensions = entity.getImageDimensions();
        if (imageDimensions != null) {
            stmt.bindString(7, imageDimensions);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer delivered = entity.getDelivered();
        if (delivered != null) {
            stmt.bindLong(9, delivered);
        }
 
        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(10, threadId);
        }
 
        Long senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindLong(11, senderId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        String likeList = entity.getLikeList();
        if (likeList != null) {
            stmt.bindString(13, likeList);
        }
 
        String originalData = entity.getOriginalData();
        if (originalData != null) {
            stmt.bindString(14, originalData);
        }
 
        String threadEntryId = entity.getThreadEntryId();
        if (threadEntryId != null) {
            stmt.bindString(15, threadEntryId);
        }
 
        String forumUid = entity.getForumUid();
        if (forumUid != null) {
            stmt.bindString(16, forumUid);
        }
 
        String forumUserName = entity.getForumUserName();
        if (forumUserName != null) {
            stmt.bindString(17, forumUserName);
        }
 
        Integer imageAdultScore = entity.getImageAdultScore();
        if (imageAdultScore != null) {
            stmt.bindLong(18, imageAdultScore);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BMessage entity) {
        super.attachEntity(entity);
        // Without this session, getThread and getSender on the message throw for a non-null key.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, hence offset + 0; a NULL column maps
        // to null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BMessage readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the same code
        // reads a plain query at offset 0 or a row where the BMESSAGE columns begin later.
        // Argument order follows the column ordinals, matching the constructor's parameters.
        BMessage entity = new BMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), //
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), //
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), //
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), //
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), //
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), //
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), //
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), //
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), //
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), //
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), //
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), //
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) //
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BMessage entity, int offset) {
        // Refills an existing object in place, column for column, the way the other overload
        // builds a new one; the base class uses it when refreshing an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setIsRead(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setResourcesPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImageDimensions(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDelivered(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setThreadId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSenderId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLikeList(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOriginalData(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setThreadEntryId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setForumUid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setForumUserName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setImageAdultScore(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BMessage entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so the same object can later be
        // updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BMessage entity) {
        // A null entity yields a null key instead of an exception.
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

    /**
     * Stored messages of the thread older than endTime (epoch ms; 0 means now), newest first, at
     * most pageSize of them.
     */
    public List<BMessage> loadPage(BThread thread, long endTime, int pageSize) {
        // thread must not be null, since its row id is read here to filter the rows.
        QueryBuilder<BMessage> qb = queryBuilder().where(Properties.ThreadId.eq(thread.getId()));
        // With endTime 0 or below, no date bound is applied and the newest page comes back.
        // Passing the date of the oldest message already shown gives the next older page, and the
        // strict lt keeps that message from repeating. With pageSize 20 and 50 stored messages,
        // three calls return 20, 20 and 10.
        if (endTime > 0) {
            qb.where(Properties.Date.lt(endTime));
        }
        // Sorting descending before the limit makes the page the newest pageSize messages below
        // the bound rather than the oldest ones.
        return qb.orderDesc(Properties.Date).limit(pageSize).list();
    }

    /** The stored image messages (type 2) of the thread with that server id, oldest first. */
    public List<BMessage> loadImageMessages(String threadEntityId) {
        // limit(1) makes unique() return the first match even if several threads share the entity
        // id, instead of throwing; no match gives null.
        BThread thread = daoSession.getThreadDao().queryBuilder()
                .where(BThreadDao.Properties.EntityID.eq(threadEntityId)).limit(1).unique();
        if (thread == null) {
            return new ArrayList<>();
        }
        // Both conditions must hold; type 2 marks image messages, the same value getOriginImageUrl
        // checks.
        return queryBuilder().where(Properties.ThreadId.eq(thread.getId()), Properties.Type.eq(2))
                .orderAsc(Properties.Date).list();
    }

}
