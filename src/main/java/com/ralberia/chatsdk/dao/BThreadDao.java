/*
 * Maps BThread entities to rows of the BTHREAD table for greenDAO: bindValues writes an entity's
 * 24 fields into an insert or update statement, and the two readEntity methods build or refill an
 * entity from a cursor row. Properties fixes each field's ordinal, and that ordinal ties the three
 * together: a field with ordinal n is bound at statement index n + 1 and read from cursor column
 * offset + n. Booleans travel as 1 or 0, dates as epoch milliseconds, and a null field becomes SQL
 * NULL and reads back as null. Entities that are loaded or inserted receive the session given at
 * construction.
 */
package com.ralberia.chatsdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table BTHREAD.
 */
public class BThreadDao extends AbstractDao<BThread, Long> {

    public static final String TABLENAME = "BTHREAD";

    /**
     * Properties of entity BThread.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in the _id column; every ordinal here must equal its bind
         * index minus one and its cursor column minus offset in the methods below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EntityID = new Property(1, String.class, "entityID", false, "ENTITY_ID");
        public final static Property CreationDate = new Property(2, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Deleted = new Property(3, Boolean.class, "deleted", false, "DELETED");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property CreatorEntityId = new Property(5, String.class, "creatorEntityId", false, "CREATOR_EBTITY_ID");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property UserCreated = new Property(7, Boolean.class, "userCreated", false, "USER_CREATED");
        public final static Property InvitesEnabled = new Property(8, Boolean.class, "invitesEnabled", false, "INVITES_ENABLED");
        public final static Property Description = new Property(9, String.class, "description", false, "DESCRIPTION");
        public final static Property Logo = new Property(10, String.class, "logo", false, "LOGO");
        public final static Property Weight = new Property(11, Integer.class, "weight", false, "WEIGHT");
        public final static Property InstallationId = new Property(12, Long.class, "installationId", false, "INSTALLATION_ID");
        public final static Property Creator_ID = new Property(13, Long.class, "creator_ID", false, "CREATOR__ID");
        /**
         * Column names do not always follow the property name (readTime is stored in READ_DATE,
         * inRoom in IS_IN_ROOM), so queries should refer to columns through these constants and
         * not by hand-written names.
         */
        public final static Property ReadTime = new Property(14, java.util.Date.class, "readTime", false, "READ_DATE");
        public final static Property DeleteTime = new Property(15, java.util.Date.class, "deleteTime", false, "DELETE_DATE");
        public final static Property NotChangeName = new Property(16, Boolean.class, "notChangeName", false, "NOT_CHANGE_NAME");
        public final static Property ImageCount = new Property(17, Long.class, "imageCount", false, "IMAGE_COUNT");
        public final static Property ClearTime = new Property(18, java.util.Date.class, "clearTime", false, "CLEAR_DATE");
        public final static Property PublicRoom = new Property(19, Boolean.class, "publicRoom", false, "PUBLIC_ROOM");
        public final static Property UserHide = new Property(20, Integer.class, "userHide", false, "USEE_HIDE");
        public final static Property InRoom = new Property(21, Boolean.class, "inRoom", false, "IS_IN_ROOM");
        public final static Property RoomOption = new Property(22, Integer.class, "roomOption", false, "ROOM_OPTION");
        /**
         * The last ordinal, 23, is the 24th column; a new property would take ordinal 24 and be
         * added at the end of bindValues and of both readEntity methods, in the same position.
         */
        public final static Property RoomTier = new Property(23, Integer.class, "roomTier", false, "ROOM_TIER");
    };

    /**
     * Kept so attachEntity can hand it to each entity; the superclass receives it as well.
     */
    private DaoSession daoSession;

    public BThreadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BThread entity) {
        // Bindings stay on a compiled statement between executions, so without this call a null
        // field, which is skipped below, would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key parameter NULL; after an insert, the new row id reaches the
        // entity through updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String entityID = entity.getEntityID();
        if (entityID != null) {
            stmt.bindString(2, entityID);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates are stored as epoch milliseconds, so a Date one second past the epoch binds
            // 1000; readEntity turns the value back with new Date(long).
            stmt.bindLong(3, creationDate.getTime());
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Booleans bind as 1 or 0, and readEntity reads any non-zero value back as true.
            stmt.bindLong(4, deleted ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String creatorEntityId = entity.getCreatorEntityId();
        if (creatorEntityId != null) {
            stmt.bindString(6, creatorEntityId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        Boolean userCreated = entity.getUserCreated();
        if (userCreated != null) {
            stmt.bindLong(8, userCreated ? 1L: 0L);
        }
 
        Boolean invitesEnabled = entity.getInvitesEnabled();
        if (invitesEnabled != null) {
            stmt.bindLong(9, invitesEnabled ? 1L: 0L);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(11, logo);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            // Integer fields widen to long for binding; Weight has ordinal 11, so it binds at
            // index 12 and is read from cursor column offset + 11.
            stmt.bindLong(12, weight);
        }
 
        Long installationId = entity.getInstallationId();
        if (installationId != null) {
            stmt.bindLong(13, installationId);
        }
 
        Long creator_ID = entity.getCreator_ID();
        if (creator_ID != null) {
            stmt.bindLong(14, creator_ID);
        }
 
        java.util.Date readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(15, readTime.getTime());
        }
 
        java.util.Date deleteTime = entity.getDeleteTime();
        if (deleteTime != null) {
            stmt.bindLong(16, deleteTime.getTime());
        }
 
        // This getter and those bound at indices 18, 21, 22 and 23 carry a Value suffix, while
        // readEntity fills the same fields through setters without it, such as setNotChangeName.
        Boolean notChangeNameValue = entity.getNotChangeNameValue();
        if (notChangeNameValue != null) {
            stmt.bindLong(17, notChangeNameValue ? 1L: 0L);
        }
 
        Long imageCountValue = entity.getImageCountValue();
        if (imageCountValue != null) {
            stmt.bindLong(18, imageCountValue);
        }
 
        java.util.Date clearTime = entity.getClearTime();
        if (clearTime != null) {
            stmt.bindLong(19, clearTime.getTime());
        }
 
        Boolean publicRoom = entity.getPublicRoom();
        if (publicRoom != null) {
            stmt.bindLong(20, publicRoom ? 1L: 0L);
        }
 
        Integer userHideValue = entity.getUserHideValue();
        if (userHideValue != null) {
            stmt.bindLong(21, userHideValue);
        }
 
        Boolean inRoomValue = entity.getInRoomValue();
        if (inRoomValue != null) {
            stmt.bindLong(22, inRoomValue ? 1L: 0L);
        }
 
        Integer roomOptionValue = entity.getRoomOptionValue();
        if (roomOptionValue != null) {
            stmt.bindLong(23, roomOptionValue);
        }
 
        Integer roomTier = entity.getRoomTier();
        if (roomTier != null) {
            // The last bind index, 24, is RoomTier's ordinal 23 plus one.
            stmt.bindLong(24, roomTier);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(BThread entity) {
        // The superclass step runs first, then the entity gets this DAO's session, the one it was
        // loaded or inserted through.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0 (ordinal 0, _id); checking isNull first keeps a NULL key as
        // null instead of relying on what getLong returns for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BThread readEntity(Cursor cursor, int offset) {
        // Arguments are positional and follow ordinals 0 to 23 exactly; if the order drifted from
        // BThread's constructor, values whose types agree, such as the several Strings, would land
        // in the wrong fields without any error.
        BThread entity = new BThread( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), //
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), //
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), //
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, //
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), //
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), //
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), //
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, //
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, //
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), //
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), //
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), //
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), //
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), //
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), //
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), //
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, //
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), //
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), //
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, //
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), //
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, //
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), //
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) //
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BThread entity, int offset) {
        // Fills an existing entity in place from the same column layout as the constructor form,
        // so the two methods must change together; every field is overwritten, with null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        // getShort(...) != 0 turns a stored 1 into true and 0 into false, while a NULL column
        // stays null rather than false.
        entity.setDeleted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatorEntityId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserCreated(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setInvitesEnabled(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLogo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWeight(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setInstallationId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCreator_ID(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setReadTime(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setDeleteTime(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setNotChangeName(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setImageCount(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setClearTime(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setPublicRoom(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setUserHide(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setInRoom(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setRoomOption(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setRoomTier(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BThread entity, long rowId) {
        // rowId is the id SQLite reports for the insert; it is written into the entity and also
        // returned as the key, so an entity inserted with a null id and given row 42 then reports
        // getId() == 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BThread entity) {
        // A null entity yields a null key instead of throwing, and an entity whose id is unset
        // also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the superclass run update() on BThread rows.
        return true;
    }

}
