/*
 * Maps BUserConnection entities to rows of the BUSER_CONNECTION table through greenDAO's
 * AbstractDao, using the connection's id as the Long key. Writes go through bindValues, which
 * fills a prepared statement by column position. Reads go through readKey and readEntity, which
 * take the same positions back from a cursor, so both must stay in step with the Properties
 * ordinals and with the CREATE TABLE statement in DaoMaster. Attached entities receive the owning
 * DaoSession, and loadByOwnerId runs a lazily built query filtered on OWNER_ID.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table BUSER_CONNECTION.
 */
public class BUserConnectionDao extends AbstractDao<BUserConnection, Long> {

    /**
     * Must match the table name used in deleteAll and in DaoMaster's CREATE TABLE and DROP TABLE
     * statements.
     */
    public static final String TABLENAME = "BUSER_CONNECTION";

    /**
     * Properties of entity BUserConnection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's cursor offset and its bind index minus one, so Id (0) is
         * read at offset+0 and bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EntityID = new Property(1, String.class, "entityID", false, "ENTITY_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property OwnerId = new Property(3, Long.class, "OwnerId", false, "OWNER_ID");
    };

    /**
     * Kept so that attachEntity can give every loaded or inserted entity a reference back to this
     * session.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use by loadByOwnerId and then shared by all threads that call it.
     */
    private Query<BUserConnection> ownerQuery;

    public BUserConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Deletes all rows of the underlying database table. */
    public static void deleteAll(SQLiteDatabase db) {
        // Static raw SQL with no reference to a DAO instance, so it removes the rows but cannot
        // clear any entities cached in an identity scope.
        db.execSQL("DELETE FROM " + "'BUSER_CONNECTION'");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BUserConnection entity) {
        // Reused statements keep earlier bindings, so they are cleared first. Any field left null
        // below stays unbound, and SQLite treats an unbound parameter as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving a null id unbound lets SQLite choose the rowid for the INTEGER PRIMARY KEY
            // on insert.
            stmt.bindLong(1, id);
        }
 
        String entityID = entity.getEntityID();
        if (entityID != null) {
            stmt.bindString(2, entityID);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        Long OwnerId = entity.getOwnerId();
        if (OwnerId != null) {
            stmt.bindLong(4, OwnerId);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BUserConnection entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0 because Id has ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BUserConnection readEntity(Cursor cursor, int offset) {
        // Offsets 0 to 3 follow the Properties ordinals. A null column becomes a null field
        // instead of the 0 that getLong or getInt would return.
        BUserConnection entity = new BUserConnection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // entityID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // OwnerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BUserConnection entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOwnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BUserConnection entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which aliases SQLite's rowid, so the insert's row id is
        // the entity's new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BUserConnection entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Loads the connections that belong to the given owner id. */
    public List<BUserConnection> loadByOwnerId(Long ownerQuery_BId) {
        // The lock ensures that only one thread builds ownerQuery. Later calls skip the build and
        // reuse the cached query.
        synchronized (this) {
            if (ownerQuery == null) {
                QueryBuilder<BUserConnection> w = queryBuilder();
                // The null here is only a placeholder for parameter 0, which is replaced on every
                // call at the setParameter step.
                w.where(Properties.OwnerId.eq(null));
                ownerQuery = w.build();
            }
        }
        // forCurrentThread returns a query instance bound to the calling thread, so setting its
        // parameter cannot change another thread's query.
        Query<BUserConnection> query = ownerQuery.forCurrentThread();
        // For example, passing 5 returns the rows whose OWNER_ID is 5. Passing null makes the
        // condition OWNER_ID = NULL, which matches no rows in SQL.
        query.setParameter(0, ownerQuery_BId);
        return query.list();
    }

}
