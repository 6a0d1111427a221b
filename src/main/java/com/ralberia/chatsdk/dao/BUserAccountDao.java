/*
 * Maps BUserAccount entities to the four columns of BUSER_ACCOUNT for greenDAO, with the same
 * ordinal scheme as BThreadDao: property n binds at statement index n + 1 and is read from cursor
 * column offset + n. Nulls become SQL NULL and come back as null, inserts write the new row id
 * back into the entity, and loaded or inserted entities get the session given at construction.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BUSER_ACCOUNT.
 */
public class BUserAccountDao extends AbstractDao<BUserAccount, Long> {

    public static final String TABLENAME = "BUSER_ACCOUNT";

    /**
     * Properties of entity BUserAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Token = new Property(1, String.class, "token", false, "TOKEN");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        /**
         * User holds the owning user's row id as a plain number, not a loaded relation.
         */
        public final static Property User = new Property(3, Long.class, "user", false, "USER");
    };

    private DaoSession daoSession;

    public BUserAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BUserAccount entity) {
        // Cleared first so that a null token, type or user binds as NULL rather than keeping the
        // previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(2, token);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Type is an Integer widened to long here; readEntity reads it back with getInt.
            stmt.bindLong(3, type);
        }
 
        Long user = entity.getUser();
        if (user != null) {
            stmt.bindLong(4, user);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BUserAccount entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BUserAccount readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow ordinals 0 to 3 in order: id, token, type, user.
        BUserAccount entity = new BUserAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), //
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) //
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BUserAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUser(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BUserAccount entity, long rowId) {
        // The row id from the insert becomes the entity's id, so later update or delete calls find
        // the row by this key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BUserAccount entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows update() on stored accounts, for example to replace a token.
        return true;
    }

}
