/*
 * Maps TkForumAd objects to rows of the TK_FORUM_AD table for greenDAO's AbstractDao. createTable
 * and dropTable build or remove the table, bindValues writes an entity into an insert or update
 * statement, and the readEntity and readKey methods turn cursor columns back into objects and
 * keys. The Properties ordinals, the column order in createTable, the bind indexes and the cursor
 * offsets form one positional scheme, so a column that is added or moved must change all four
 * together. The key is _id, which SQLite assigns when it is left null and which is copied back
 * into the entity after an insert.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TK_FORUM_AD": the ads a forum carries; forum id 0 holds the ads for every forum.
 */
public class TkForumAdDao extends AbstractDao<TkForumAd, Long> {

    public static final String TABLENAME = "TK_FORUM_AD";

    /**
     * Properties of entity TkForumAd.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id. Ordinal n is read at cursor column offset + n and bound
         * at statement parameter n + 1, since SQLite parameters count from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ForumId = new Property(1, Long.class, "forumId", false, "FORUM_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Body = new Property(3, String.class, "body", false, "BODY");
        public final static Property Location = new Property(4, String.class, "location", false, "LOCATION");
        public final static Property Place = new Property(5, String.class, "place", false, "PLACE");
        public final static Property CampaignId = new Property(6, Integer.class, "campaignId", false, "CAMPAIGN_ID");
        public final static Property Frequency = new Property(7, Integer.class, "frequency", false, "FREQUENCY");
        public final static Property Size = new Property(8, String.class, "size", false, "SIZE");
    }

    public TkForumAdDao(DaoConfig config) {
        super(config);
    }

    public TkForumAdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table, so a
        // deleted ad's id is not given to a new ad.
        db.execSQL("CREATE TABLE " + constraint + "\"TK_FORUM_AD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FORUM_ID\" INTEGER," + // 1: forumId
                "\"TYPE\" TEXT," + // 2: type
                "\"BODY\" TEXT," + // 3: body
                "\"LOCATION\" TEXT," + // 4: location
                "\"PLACE\" TEXT," + // 5: place
                "\"CAMPAIGN_ID\" INTEGER," + // 6: campaignId
                "\"FREQUENCY\" INTEGER," + // 7: frequency
                "\"SIZE\" TEXT);"); // 8: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TK_FORUM_AD\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TkForumAd entity) {
        // Resets every parameter to NULL first because the base DAO can reuse this compiled
        // statement. Without it, a null field would keep the value bound for the previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, which makes SQLite assign the next _id on insert; a
        // set id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindLong(2, forumId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }

        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(5, location);
        }

        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(6, place);
        }

        Integer campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindLong(7, campaignId);
        }

        Integer frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindLong(8, frequency);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(9, size);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id. offset is where this entity's columns begin in the cursor, 0
        // for a plain query on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TkForumAd readEntity(Cursor cursor, int offset) {
        // Arguments are read in column order: offsets 6 (campaignId) and 7 (frequency) go through
        // getInt, the Long columns through getLong, and the rest through getString. Each read is
        // guarded by isNull, so an empty column gives null instead of the cursor's value for NULL.
        TkForumAd entity = new TkForumAd( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TkForumAd entity, int offset) {
        // Refills an existing instance in place with the same column positions and conversions as
        // the constructor path above, overwriting fields with null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlace(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCampaignId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setFrequency(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSize(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TkForumAd entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, e.g. rowId 7 becomes id 7, so the
        // caller's object carries the key it was saved under.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TkForumAd entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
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
