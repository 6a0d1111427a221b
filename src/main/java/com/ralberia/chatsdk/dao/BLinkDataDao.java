/*
 * Maps BLinkData entities to rows of BLINK_DATA through greenDAO's AbstractDao; each row holds a
 * user id, thread id, last-seen time and role. The static createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement, and the readEntity overloads
 * build or refill one from a cursor block of five columns. An insert stores SQLite's new row id
 * back into the entity, and loaded entities get the DaoSession attached.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BLINK_DATA.
 */
public class BLinkDataDao extends AbstractDao<BLinkData, Long> {

    public static final String TABLENAME = "BLINK_DATA";

    /**
     * Properties of entity BLinkData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property ThreadId = new Property(2, Long.class, "threadId", false, "THREAD_ID");
        public final static Property LastSeenTime = new Property(3, Long.class, "lastSeenTime", false, "LAST_SEEN_TIME");
        /**
         * Role is an Integer on the entity and an INTEGER column; it is bound through bindLong and
         * read back with getInt.
         */
        public final static Property Role = new Property(4, Integer.class, "role", false, "ROLE");
    };

    private DaoSession daoSession;

    public BLinkDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS 'BLINK_DATA'
        // (...), so it does nothing when the table exists; with false, it fails if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An _id declared INTEGER PRIMARY KEY is SQLite's rowid, so an insert with no id gets a
        // fresh one.
        db.execSQL("CREATE TABLE " + constraint + "'BLINK_DATA' (" + //
            "'_id' INTEGER PRIMARY KEY ,'USER_ID' INTEGER,'THREAD_ID' INTEGER,'LAST_SEEN_TIME' INTEGER,'ROLE' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false and no table present, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLINK_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BLinkData entity) {
        // Clears the values left by the previous entity bound to this reused statement; null
        // fields then stay unbound and are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Long threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindLong(3, threadId);
        }
 
        Long lastSeenTime = entity.getLastSeenTime();
        if (lastSeenTime != null) {
            stmt.bindLong(4, lastSeenTime);
        }
 
        Integer role = entity.getRole();
        if (role != null) {
            stmt.bindLong(5, role);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BLinkData entity) {
        super.attachEntity(entity);
        // Runs after the base attachEntity, so the entity ends up holding this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BLinkData readEntity(Cursor cursor, int offset) {
        // Reads the five columns offset to offset+4 in property order. With offset 0, a row (7, 2,
        // 9, NULL, 1) gives id 7, user 2, thread 9, no last-seen time and role 1.
        BLinkData entity = new BLinkData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), //
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), //
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), //
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) //
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BLinkData entity, int offset) {
        // Overwrites every field, setting to null each one whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setThreadId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastSeenTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRole(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BLinkData entity, long rowId) {
        // rowId is the value SQLite assigned to _id; it is written back so the entity maps to its
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BLinkData entity) {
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

}
