/*
 * Maps BInstallation entities to rows of the BINSTALLATION table through greenDAO's AbstractDao,
 * keyed by a Long in column _id. Writes go through bindValues and reads go through readEntity at a
 * cursor offset. After an insert, the new row id is stored back into the entity, and loaded
 * entities get the DaoSession attached.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BINSTALLATION.
 */
public class BInstallationDao extends AbstractDao<BInstallation, Long> {

    public static final String TABLENAME = "BINSTALLATION";

    /**
     * Properties of entity BInstallation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. The ordinals match the cursor offsets used in readEntity
         * and are one less than the bind indexes used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "installationId", true, "_id");
        public final static Property ApiKey = new Property(1, String.class, "deviceToken", false, "api_key");
        public final static Property RootKey = new Property(2, String.class, "deviceId", false, "root_key");
    };

    private DaoSession daoSession;

    public BInstallationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BInstallation entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        Long installationId = entity.getInstallationId();
        if (installationId != null) {
            stmt.bindLong(1, installationId);
        }
 
        String deviceToken = entity.getDeviceToken();
        if (deviceToken != null) {
            stmt.bindString(2, deviceToken);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BInstallation entity) {
        super.attachEntity(entity);
        entity.attachSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, and a NULL there reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BInstallation readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset+1 and offset+2. With offset 4, for example, the id
        // comes from column 4 and the token from column 5.
        BInstallation entity = new BInstallation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) //
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BInstallation entity, int offset) {
        entity.setInstallationId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BInstallation entity, long rowId) {
        // The row id SQLite assigned is written into the entity, so later updates and deletes find
        // the same row.
        entity.setInstallationId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BInstallation entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getInstallationId();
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
