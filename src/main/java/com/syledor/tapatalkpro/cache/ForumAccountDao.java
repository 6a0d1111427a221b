/*
 * Maps ForumAccount beans to the FORUM_ACCOUNT table for greenDAO, keyed by the integer forum id
 * exposed as a Long. Properties gives each column its index and name, and createTable and
 * dropTable issue the DDL. bindValues writes a bean into a statement at one-based positions, while
 * both readEntity forms read the same columns back from a cursor starting at an offset. The key
 * moves between the int field and the Long key type through getKey, readKey and
 * updateKeyAfterInsert.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FORUM_ACCOUNT": the user's account on each kept forum, keyed by forum id.
 */
public class ForumAccountDao extends AbstractDao<ForumAccount, Long> {

    public static final String TABLENAME = "FORUM_ACCOUNT";

    /**
     * Properties of entity ForumAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based ordinal used as the cursor offset, and bindValues
         * binds at that ordinal plus one, so ForumId at 0 binds at position 1 and ListOrder at 10
         * binds at 11. Only ForumId is marked as the primary key.
         */
        public final static Property ForumId = new Property(0, int.class, "forumId", true, "FORUM_ID");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property RawPassword = new Property(4, String.class, "rawPassword", false, "RAW_PASSWORD");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property PostCount = new Property(6, Integer.class, "postCount", false, "POST_COUNT");
        public final static Property UseEmail = new Property(7, Integer.class, "useEmail", false, "USE_EMAIL");
        public final static Property Hide = new Property(8, Boolean.class, "hide", false, "HIDE");
        public final static Property SsoStatus = new Property(9, Integer.class, "ssoStatus", false, "SSO_STATUS");
        public final static Property ListOrder = new Property(10, Long.class, "listOrder", false, "LIST_ORDER");
    }

    public ForumAccountDao(DaoConfig config) {
        super(config);
    }

    public ForumAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FORUM_ID is an INTEGER PRIMARY KEY, which in SQLite makes it the row id, so the rowId
        // passed to updateKeyAfterInsert is this column's value.
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM_ACCOUNT\" (" +
                "\"FORUM_ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: forumId
                "\"USER_ID\" INTEGER," + // 1: userId
                "\"USER_NAME\" TEXT," + // 2: userName
                "\"DISPLAY_NAME\" TEXT," + // 3: displayName
                "\"RAW_PASSWORD\" TEXT," + // 4: rawPassword
                "\"PASSWORD\" TEXT," + // 5: password
                "\"POST_COUNT\" INTEGER," + // 6: postCount
                "\"USE_EMAIL\" INTEGER," + // 7: useEmail
                "\"HIDE\" INTEGER," + // 8: hide
                "\"SSO_STATUS\" INTEGER," + // 9: ssoStatus
                "\"LIST_ORDER\" INTEGER);"); // 10: listOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM_ACCOUNT\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ForumAccount entity) {
        // The statement can be reused across entities, so clearing first makes every null field
        // below stay SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Bound unconditionally since the field is a primitive; a bean never given an id binds 0.
        stmt.bindLong(1, entity.getForumId());

        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(4, displayName);
        }

        String rawPassword = entity.getRawPassword();
        if (rawPassword != null) {
            stmt.bindString(5, rawPassword);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        Integer postCount = entity.getPostCount();
        if (postCount != null) {
            stmt.bindLong(7, postCount);
        }

        Integer useEmail = entity.getUseEmail();
        if (useEmail != null) {
            stmt.bindLong(8, useEmail);
        }

        Boolean hide = entity.getHide();
        if (hide != null) {
            // Stored as 1 for true and 0 for false.
            stmt.bindLong(9, hide ? 1L: 0L);
        }

        Integer ssoStatus = entity.getSsoStatus();
        if (ssoStatus != null) {
            stmt.bindLong(10, ssoStatus);
        }

        Long listOrder = entity.getListOrder();
        if (listOrder != null) {
            stmt.bindLong(11, listOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null only for a NULL key column, which the NOT NULL constraint keeps out of
        // stored rows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ForumAccount readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset plus 10 in Properties order, mapping each SQL NULL to
        // null. HIDE is read as a short and any non-zero value becomes true, so 1 gives true and 0
        // gives false.
        ForumAccount entity = new ForumAccount( //
            cursor.getInt(offset + 0), // a forum without account row reads 0
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0,
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10)
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ForumAccount entity, int offset) {
        // Refreshes an existing bean in place, using the same column mapping as the two-argument
        // form.
        entity.setForumId(cursor.getInt(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRawPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPostCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUseEmail(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHide(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSsoStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setListOrder(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ForumAccount entity, long rowId) {
        // Narrows the row id into the int field so the bean carries its new key; the full long is
        // still returned as the key.
        entity.setForumId((int) rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ForumAccount entity) {
        if (entity != null) {
            // Widens the int forum id, so id 42 becomes the key 42L; a null entity gives a null
            // key.
            return Long.valueOf(entity.getForumId());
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
