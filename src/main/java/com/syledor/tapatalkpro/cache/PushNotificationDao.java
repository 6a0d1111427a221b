/*
 * Maps PushNotification to the PUSH_NOTIFICATION SQLite table through greenDAO: createTable
 * defines 18 columns, bindValues writes an entity's fields into an insert or update statement, and
 * the readKey and readEntity methods rebuild entities from a cursor at a given column offset.
 * Column positions in Properties, the CREATE statement, bindValues (shifted by one) and readEntity
 * must stay in step, so adding a field means changing all four plus the entity constructor. The
 * query methods at the end build on those Properties with QueryBuilder to save, find and delete
 * notifications by type.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "PUSH_NOTIFICATION".
 */
public class PushNotificationDao extends AbstractDao<PushNotification, Long> {

    /**
     * The CREATE and DROP statements spell the table name out literally instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "PUSH_NOTIFICATION";

    /**
     * Properties of entity PushNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key; each ordinal here is the property's column offset in
         * readEntity and one less than its bind position in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Forum_chat_id = new Property(2, String.class, "forum_chat_id", false, "FORUM_CHAT_ID");
        /**
         * Declared as Date but held in an INTEGER column of epoch milliseconds; bindValues and
         * readEntity do the conversion.
         */
        public final static Property Timestamp = new Property(3, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property Did = new Property(4, String.class, "did", false, "DID");
        public final static Property Pid = new Property(5, String.class, "pid", false, "PID");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Author_avatar = new Property(8, String.class, "author_avatar", false, "AUTHOR_AVATAR");
        public final static Property Room_name = new Property(9, String.class, "room_name", false, "ROOM_NAME");
        public final static Property Room_type = new Property(10, String.class, "room_type", false, "ROOM_TYPE");
        public final static Property Sub_type = new Property(11, String.class, "sub_type", false, "SUB_TYPE");
        public final static Property Event = new Property(12, String.class, "event", false, "EVENT");
        public final static Property Alert = new Property(13, String.class, "alert", false, "ALERT");
        public final static Property Title = new Property(14, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(15, String.class, "content", false, "CONTENT");
        public final static Property Topic_image = new Property(16, String.class, "topic_image", false, "TOPIC_IMAGE");
        public final static Property Subfid = new Property(17, String.class, "subfid", false, "SUBFID");
    }

    public PushNotificationDao(DaoConfig config) {
        super(config);
    }

    public PushNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table exists; with false, SQLite throws if it is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any ever used, so an id freed by a delete
        // is not given to a new notification.
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_NOTIFICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"FORUM_CHAT_ID\" TEXT," + // 2: forum_chat_id
                "\"TIMESTAMP\" INTEGER," + // 3: timestamp
                "\"DID\" TEXT," + // 4: did
                "\"PID\" TEXT," + // 5: pid
                "\"AUTHOR\" TEXT," + // 6: author
                "\"UID\" TEXT," + // 7: uid
                "\"AUTHOR_AVATAR\" TEXT," + // 8: author_avatar
                "\"ROOM_NAME\" TEXT," + // 9: room_name
                "\"ROOM_TYPE\" TEXT," + // 10: room_type
                "\"SUB_TYPE\" TEXT," + // 11: sub_type
                "\"EVENT\" TEXT," + // 12: event
                "\"ALERT\" TEXT," + // 13: alert
                "\"TITLE\" TEXT," + // 14: title
                "\"CONTENT\" TEXT," + // 15: content
                "\"TOPIC_IMAGE\" TEXT," + // 16: topic_image
                "\"SUBFID\" TEXT);"); // 17: subfid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table and every stored notification; with ifExists false SQLite throws when
        // the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_NOTIFICATION\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushNotification entity) {
        // greenDAO reuses compiled statements and every null field below is skipped rather than
        // bound, so clearing first is what makes a skipped parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();

        // Bind positions are ordinals plus one because SQLite parameters start at 1. A null id
        // stays unbound, so the insert gets NULL for _id and SQLite picks the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String forum_chat_id = entity.getForum_chat_id();
        if (forum_chat_id != null) {
            stmt.bindString(3, forum_chat_id);
        }

        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Stored as Date.getTime(), milliseconds since the epoch; for example a Date 1.5
            // seconds after the epoch binds as 1500.
            stmt.bindLong(4, timestamp.getTime());
        }

        String did = entity.getDid();
        if (did != null) {
            stmt.bindString(5, did);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(6, pid);
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }

        String author_avatar = entity.getAuthor_avatar();
        if (author_avatar != null) {
            stmt.bindString(9, author_avatar);
        }

        String room_name = entity.getRoom_name();
        if (room_name != null) {
            stmt.bindString(10, room_name);
        }

        String room_type = entity.getRoom_type();
        if (room_type != null) {
            stmt.bindString(11, room_type);
        }

        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(12, sub_type);
        }

        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(13, event);
        }

        String alert = entity.getAlert();
        if (alert != null) {
            stmt.bindString(14, alert);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(15, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(16, content);
        }

        String topic_image = entity.getTopic_image();
        if (topic_image != null) {
            stmt.bindString(17, topic_image);
        }

        String subfid = entity.getSubfid();
        if (subfid != null) {
            stmt.bindString(18, subfid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so each property sits at
        // offset plus its ordinal; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PushNotification readEntity(Cursor cursor, int offset) {
        // Arguments go to the PushNotification constructor in ordinal order 0 to 17; each NULL
        // column becomes null, and the TIMESTAMP milliseconds are turned back into a Date.
        PushNotification entity = new PushNotification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17)
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushNotification entity, int offset) {
        // Overwrites every field of an existing entity from the cursor row, setting fields to null
        // where the column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForum_chat_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAuthor_avatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRoom_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRoom_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSub_type(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEvent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAlert(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setContent(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTopic_image(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSubfid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushNotification entity, long rowId) {
        // greenDAO passes the SQLite row id of the new row, which is the _id value because _id is
        // INTEGER PRIMARY KEY; storing it keeps the entity matched to its row for later updates or
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PushNotification entity) {
        // Returns null both for a null entity and for one never inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because PushNotification has setters, which the readEntity overload that fills an
        // existing entity depends on.
        return true;
    }

    /** Stores the notification; one that already has an id replaces its row. */
    public void saveNotification(PushNotification notification) {
        // insertOrReplace inserts a new row when id is null; with an id already in the table,
        // SQLite's REPLACE deletes that row and inserts this one, so every column comes from the
        // entity and nothing is kept from the old row.
        insertOrReplace(notification);
    }

    public void deleteById(Long id) {
        // Deletes the row whose _id equals id; an id with no row deletes nothing.
        deleteByKey(id);
    }

    /** The stored notifications of the given types, newest first (an ArrayList, as callers cast it). */
    public List<PushNotification> queryByTypes(List<String> types) {
        // Descending order puts rows with a NULL timestamp last, since SQLite sorts NULL below any
        // value. The result is copied into a new ArrayList.
        return new ArrayList<>(queryBuilder().where(Properties.Type.in(types)).orderDesc(Properties.Timestamp).list());
    }

    /** The stored notifications of the given types about the same forum or chat and title. */
    public List<PushNotification> queryByTypeForumChatAndTitle(List<String> types, String forumChatId, String title) {
        // All three conditions must hold and no order is set, so rows come back in whatever order
        // SQLite returns them.
        return new ArrayList<>(queryBuilder().where(Properties.Type.in(types), Properties.Forum_chat_id.eq(forumChatId),
                Properties.Title.eq(title)).list());
    }

    /** Removes the stored chat, PM and conversation notifications. */
    public void deleteChatNotifications() {
        // Runs one DELETE in SQL without loading the rows; entities already loaded stay in the
        // session's identity scope instead of being detached.
        queryBuilder().where(Properties.Type.in("ttchat", "pm", "conv")).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}
