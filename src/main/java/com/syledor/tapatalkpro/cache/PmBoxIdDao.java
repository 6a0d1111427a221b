/*
 * Maps PmBoxIdEntity beans to the PM_BOX_ID table, keyed by the text fid column. The entity's Date
 * fetchTime is stored as an INTEGER of epoch milliseconds and rebuilt as a Date when read; the
 * other columns are text. Because the key is a string, the SQLite row id returned by an insert is
 * not used as the key.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PM_BOX_ID": one row per forum id.
 */
public class PmBoxIdDao extends AbstractDao<PmBoxIdEntity, String> {

    public static final String TABLENAME = "PM_BOX_ID";

    /**
     * Properties of entity PmBoxIdEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * FID is the only primary key property, and its string value is the key the base class
         * uses for lookups.
         */
        public final static Property Fid = new Property(0, String.class, "fid", true, "FID");
        public final static Property FetchTime = new Property(1, java.util.Date.class, "fetchTime", false, "FETCH_TIME");
        public final static Property InboxId = new Property(2, String.class, "inboxId", false, "INBOX_ID");
        public final static Property SendBoxId = new Property(3, String.class, "sendBoxId", false, "SEND_BOX_ID");
    }

    public PmBoxIdDao(DaoConfig config) {
        super(config);
    }

    public PmBoxIdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FID is declared TEXT PRIMARY KEY NOT NULL, so unlike an INTEGER key it is not the row id
        // and must be supplied on every insert.
        db.execSQL("CREATE TABLE " + constraint + "\"PM_BOX_ID\" (" +
                "\"FID\" TEXT PRIMARY KEY NOT NULL," + // 0: fid
                "\"FETCH_TIME\" INTEGER," + // 1: fetchTime
                "\"INBOX_ID\" TEXT," + // 2: inboxId
                "\"SEND_BOX_ID\" TEXT);"); // 3: sendBoxId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PM_BOX_ID\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PmBoxIdEntity entity) {
        // Clearing stops a reused statement from keeping an earlier entity's values wherever this
        // entity has nulls.
        stmt.clearBindings();

        String fid = entity.getFid();
        // A null fid is left unbound, so the NOT NULL key column makes SQLite reject the insert.
        if (fid != null) {
            stmt.bindString(1, fid);
        }

        java.util.Date fetchTime = entity.getFetchTime();
        if (fetchTime != null) {
            // Stored as milliseconds since the epoch, so a Date of 1500 ms is written as 1500.
            stmt.bindLong(2, fetchTime.getTime());
        }

        String inboxId = entity.getInboxId();
        if (inboxId != null) {
            stmt.bindString(3, inboxId);
        }

        String sendBoxId = entity.getSendBoxId();
        if (sendBoxId != null) {
            stmt.bindString(4, sendBoxId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PmBoxIdEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset plus 3 in Properties order and rebuilds FETCH_TIME with
        // new Date(long), so a stored 1500 returns a Date of 1500 ms; NULL columns give null
        // fields.
        PmBoxIdEntity entity = new PmBoxIdEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PmBoxIdEntity entity, int offset) {
        entity.setFid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFetchTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setInboxId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendBoxId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PmBoxIdEntity entity, long rowId) {
        // The key is the entity's own fid, so the row id is ignored and the entity is left
        // unchanged.
        return entity.getFid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(PmBoxIdEntity entity) {
        if (entity != null) {
            return entity.getFid();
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
