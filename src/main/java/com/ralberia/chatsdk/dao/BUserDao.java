/*
 * Maps BUser entities to rows of the BUSER table through greenDAO's AbstractDao, keyed by the Long
 * id. bindValues writes the six fields to statement positions 1 to 6, and readEntity reads them
 * back from cursor offsets 0 to 5. Both must therefore agree with the Properties ordinals and the
 * CREATE TABLE statement in DaoMaster. The Online flag is stored as an integer, and entities are
 * tied to the DaoSession when attached.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BUSER.
 */
public class BUserDao extends AbstractDao<BUser, Long> {

    public static final String TABLENAME = "BUSER";

    /**
     * Properties of entity BUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the cursor offset and, plus one, the bind index. For example,
         * InstallationId (5) is read at offset+5 and bound at index 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EntityID = new Property(1, String.class, "entityID", false, "ENTITY_ID");
        public final static Property MessageColor = new Property(2, String.class, "messageColor", false, "MESSAGE_COLOR");
        public final static Property Online = new Property(3, Boolean.class, "Online", false, "ONLINE");
        /**
         * The column name is lower-case "metadata", matching the CREATE TABLE statement, while the
         * other columns are upper case.
         */
        public final static Property Metadata = new Property(4, String.class, "Metadata", false, "metadata");
        public final static Property InstallationId = new Property(5, Long.class, "installationId", false, "INSTALLATION_ID");
    };

    /**
     * Passed to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public BUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BUser entity) {
        // Bindings from a previous use of the statement are cleared, so a null field below ends up
        // as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound so that SQLite can assign the INTEGER PRIMARY KEY on
            // insert.
            stmt.bindLong(1, id);
        }
 
        String entityID = entity.getEntityID();
        if (entityID != null) {
            stmt.bindString(2, entityID);
        }
 
        String messageColor = entity.getMessageColor();
        if (messageColor != null) {
            stmt.bindString(3, messageColor);
        }
 
        Boolean Online = entity.getOnline();
        if (Online != null) {
            // The Boolean is stored as 1 for true and 0 for false. A null Online stays NULL, which
            // keeps the three states distinct.
            stmt.bindLong(4, Online ? 1L: 0L);
        }
 
        String metadata = entity.getMetadata();
        if (metadata != null) {
            stmt.bindString(5, metadata);
        }
 
        Long installationId = entity.getInstallationId();
        if (installationId != null) {
            stmt.bindLong(6, installationId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BUser entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset+0, matching Id's ordinal.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BUser readEntity(Cursor cursor, int offset) {
        // Each null column becomes a null field. Online is read back as getShort(...) != 0, so any
        // nonzero value, not only 1, reads as true.
        BUser entity = new BUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // entityID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // messageColor
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // Online
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // metadata
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // installationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BUser entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, with the same offsets
        // and conversions as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOnline(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setMetadata(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInstallationId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BUser entity, long rowId) {
        // Because _id aliases SQLite's rowid, the insert's row id becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BUser entity) {
        // A null entity yields a null key.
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
