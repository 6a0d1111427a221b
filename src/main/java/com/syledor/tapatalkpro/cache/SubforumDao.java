/*
 * Maps the Subforum bean to the SUBFORUM SQLite table through greenDAO and adds lookups scoped to
 * one forum. createTable defines 26 columns plus a unique index on forum id and subforum id;
 * bindValues writes an entity into a statement with Booleans as 1 or 0, and the readKey and
 * readEntity methods rebuild entities from a cursor. Each query method filters on
 * TAPATALK_FORUM_ID, turning the forum id argument into text with String.valueOf, then narrows by
 * parent, id, name, keyword or flag and copies the result into an ArrayList. Column order must
 * stay the same in Properties, the CREATE statement, bindValues and readEntity.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.bean.Subforum;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "SUBFORUM".
 */
public class SubforumDao extends AbstractDao<Subforum, Long> {

    /**
     * createTable and dropTable write the table name literally rather than using this constant, so
     * a rename must change all three.
     */
    public static final String TABLENAME = "SUBFORUM";

    /**
     * Properties of entity Subforum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Local row id and primary key; the subforum's own id from the forum is kept separately in
         * SUBFORUM_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SubforumId = new Property(1, String.class, "subforumId", false, "SUBFORUM_ID");
        /**
         * Stored as text; every query below compares it with String.valueOf of the caller's forum
         * id, so a numeric forum id must have the same text form as when it was saved.
         */
        public final static Property TapatalkForumId = new Property(2, String.class, "tapatalkForumId", false, "TAPATALK_FORUM_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property LogoUrl = new Property(5, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property ParentForumId = new Property(7, String.class, "parentForumId", false, "PARENT_FORUM_ID");
        public final static Property ParentForumName = new Property(8, String.class, "parentForumName", false, "PARENT_FORUM_NAME");
        public final static Property ImageUrl = new Property(9, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * Each Boolean property is an INTEGER column holding 1 for true and 0 for false, or NULL
         * when the bean's value is null.
         */
        public final static Property IsSubscribe = new Property(10, Boolean.class, "isSubscribe", false, "IS_SUBSCRIBE");
        public final static Property CanSubscribe = new Property(11, Boolean.class, "canSubscribe", false, "CAN_SUBSCRIBE");
        public final static Property IsSubOnly = new Property(12, Boolean.class, "isSubOnly", false, "IS_SUB_ONLY");
        public final static Property IsLink = new Property(13, Boolean.class, "isLink", false, "IS_LINK");
        public final static Property IsProtected = new Property(14, Boolean.class, "isProtected", false, "IS_PROTECTED");
        public final static Property HasNotificationMode = new Property(15, Boolean.class, "hasNotificationMode", false, "HAS_NOTIFICATION_MODE");
        public final static Property IsCategory = new Property(16, Boolean.class, "isCategory", false, "IS_CATEGORY");
        public final static Property HasChild = new Property(17, Boolean.class, "hasChild", false, "HAS_CHILD");
        /**
         * Level and NotificationMode are Integer, bound with bindLong and read back with getInt.
         */
        public final static Property Level = new Property(18, Integer.class, "level", false, "LEVEL");
        public final static Property NotificationMode = new Property(19, Integer.class, "notificationMode", false, "NOTIFICATION_MODE");
        public final static Property CategoryForumId = new Property(20, String.class, "categoryForumId", false, "CATEGORY_FORUM_ID");
        public final static Property TapatalkForumLogo = new Property(21, String.class, "tapatalkForumLogo", false, "TAPATALK_FORUM_LOGO");
        public final static Property MuteStatus = new Property(22, Boolean.class, "muteStatus", false, "MUTE_STATUS");
        /**
         * A JSON array kept as one text value; this DAO only stores and returns the string and
         * never parses it.
         */
        public final static Property ImagesJSONArrayString = new Property(23, String.class, "imagesJSONArrayString", false, "IMAGES_JSONARRAY_STRING");
        /**
         * getLocalSubforums filters on this flag being 1, so rows with NULL here are left out.
         */
        public final static Property IsForumData = new Property(24, Boolean.class, "isForumData", false, "IS_FORUM_DATA");
        public final static Property CanCreatePoll = new Property(25, Boolean.class, "canCreatePoll", false, "CAN_CREATE_POLL");
    }

    public SubforumDao(DaoConfig config) {
        super(config);
    }

    public SubforumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used for both the table and the index, so ifNotExists true makes both statements do
        // nothing when they already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row. In the unique index
        // created next, SQLite treats NULLs as distinct, so rows with a null forum id or subforum
        // id never conflict with each other.
        db.execSQL("CREATE TABLE " + constraint + "\"SUBFORUM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"SUBFORUM_ID\" TEXT," + // 1: subforumId
                "\"TAPATALK_FORUM_ID\" TEXT," + // 2: tapatalkForumId
                "\"NAME\" TEXT," + // 3: name
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"LOGO_URL\" TEXT," + // 5: logoUrl
                "\"URL\" TEXT," + // 6: url
                "\"PARENT_FORUM_ID\" TEXT," + // 7: parentForumId
                "\"PARENT_FORUM_NAME\" TEXT," + // 8: parentForumName
                "\"IMAGE_URL\" TEXT," + // 9: imageUrl
                "\"IS_SUBSCRIBE\" INTEGER," + // 10: isSubscribe
                "\"CAN_SUBSCRIBE\" INTEGER," + // 11: canSubscribe
                "\"IS_SUB_ONLY\" INTEGER," + // 12: isSubOnly
                "\"IS_LINK\" INTEGER," + // 13: isLink
                "\"IS_PROTECTED\" INTEGER," + // 14: isProtected
                "\"HAS_NOTIFICATION_MODE\" INTEGER," + // 15: hasNotificationMode
                "\"IS_CATEGORY\" INTEGER," + // 16: isCategory
                "\"HAS_CHILD\" INTEGER," + // 17: hasChild
                "\"LEVEL\" INTEGER," + // 18: level
                "\"NOTIFICATION_MODE\" INTEGER," + // 19: notificationMode
                "\"CATEGORY_FORUM_ID\" TEXT," + // 20: categoryForumId
                "\"TAPATALK_FORUM_LOGO\" TEXT," + // 21: tapatalkForumLogo
                "\"MUTE_STATUS\" INTEGER," + // 22: muteStatus
                "\"IMAGES_JSONARRAY_STRING\" TEXT," + // 23: imagesJSONArrayString
                "\"IS_FORUM_DATA\" INTEGER," + // 24: isForumData
                "\"CAN_CREATE_POLL\" INTEGER);"); // 25: canCreatePoll
        // A subforum is one forum's subforum id (as in Subforum.equals), so saving it again
        // replaces the stored row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SUBFORUM_TAPATALK_FORUM_ID_SUBFORUM_ID ON SUBFORUM" +
                " (\"TAPATALK_FORUM_ID\",\"SUBFORUM_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Drops the table, and SQLite drops its unique index with it.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBFORUM\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subforum entity) {
        // greenDAO reuses statements and null fields below are skipped, so clearing the old
        // bindings first is what makes a skipped parameter NULL rather than the previous
        // subforum's value.
        stmt.clearBindings();

        // Bind positions are ordinals plus one because SQLite parameters start at 1; a null id
        // stays unbound, so SQLite assigns a new row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String subforumId = entity.getSubforumId();
        if (subforumId != null) {
            stmt.bindString(2, subforumId);
        }

        String tapatalkForumId = entity.getTapatalkForumId();
        if (tapatalkForumId != null) {
            stmt.bindString(3, tapatalkForumId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(6, logoUrl);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        String parentForumId = entity.getParentForumId();
        if (parentForumId != null) {
            stmt.bindString(8, parentForumId);
        }

        String parentForumName = entity.getParentForumName();
        if (parentForumName != null) {
            stmt.bindString(9, parentForumName);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(10, imageUrl);
        }

        // Booleans are bound as 1L or 0L; for example isSubscribe true writes 1 into IS_SUBSCRIBE,
        // false writes 0, and null leaves the column NULL.
        Boolean isSubscribe = entity.isSubscribe();
        if (isSubscribe != null) {
            stmt.bindLong(11, isSubscribe ? 1L: 0L);
        }

        Boolean canSubscribe = entity.canSubscribe();
        if (canSubscribe != null) {
            stmt.bindLong(12, canSubscribe ? 1L: 0L);
        }

        Boolean isSubOnly = entity.isSubOnly();
        if (isSubOnly != null) {
            stmt.bindLong(13, isSubOnly ? 1L: 0L);
        }

        Boolean isLink = entity.isLink();
        if (isLink != null) {
            stmt.bindLong(14, isLink ? 1L: 0L);
        }

        Boolean isProtected = entity.isProtected();
        if (isProtected != null) {
            stmt.bindLong(15, isProtected ? 1L: 0L);
        }

        // The flag getters do not share one naming pattern, so check each binding against the
        // position it writes rather than the getter's name.
        Boolean hasNotificationMode = entity.getHasNotificationMode();
        if (hasNotificationMode != null) {
            stmt.bindLong(16, hasNotificationMode ? 1L: 0L);
        }

        Boolean isCategory = entity.isCategory();
        if (isCategory != null) {
            stmt.bindLong(17, isCategory ? 1L: 0L);
        }

        Boolean hasChild = entity.hasChild();
        if (hasChild != null) {
            stmt.bindLong(18, hasChild ? 1L: 0L);
        }

        // Integer values are widened to long for binding; readEntity reads them back with getInt.
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(19, level);
        }

        Integer notificationMode = entity.getNotificationMode();
        if (notificationMode != null) {
            stmt.bindLong(20, notificationMode);
        }

        String categoryForumId = entity.getCategoryForumId();
        if (categoryForumId != null) {
            stmt.bindString(21, categoryForumId);
        }

        String tapatalkForumLogo = entity.getTapatalkForumLogo();
        if (tapatalkForumLogo != null) {
            stmt.bindString(22, tapatalkForumLogo);
        }

        Boolean muteStatus = entity.isMuteStatus();
        if (muteStatus != null) {
            stmt.bindLong(23, muteStatus ? 1L: 0L);
        }

        String imagesJSONArrayString = entity.getImagesJSONArrayString();
        if (imagesJSONArrayString != null) {
            stmt.bindString(24, imagesJSONArrayString);
        }

        // Position 25 is IS_FORUM_DATA, the flag getLocalSubforums filters on.
        Boolean isForumData = entity.getForumData();
        if (isForumData != null) {
            stmt.bindLong(25, isForumData ? 1L: 0L);
        }

        // Last column, position 26; a new column would follow here with position 27 and ordinal
        // 26.
        Boolean canCreatePoll = entity.getCanCreatePoll();
        if (canCreatePoll != null) {
            stmt.bindLong(26, canCreatePoll ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Subforum readEntity(Cursor cursor, int offset) {
        // Arguments go to the Subforum constructor in ordinal order 0 to 25; NULL columns become
        // null, and flag columns become true for any non-zero value, so 1 reads as true and 0 as
        // false.
        Subforum entity = new Subforum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0,
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0,
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0,
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0,
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0,
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0,
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0,
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0,
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18),
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21),
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0,
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23),
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0,
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subforum entity, int offset) {
        // Fills an existing entity from the row; every field is overwritten, and set to null where
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubforumId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTapatalkForumId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogoUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setParentForumId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setParentForumName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImageUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Setter names differ from the column names, for example setSubscribe for IS_SUBSCRIBE and
        // setForumData for IS_FORUM_DATA, so match them by offset.
        entity.setSubscribe(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setCanSubscribe(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsSubOnly(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsLink(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsProtected(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setHasNotificationMode(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setIsCategory(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setHasChild(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setLevel(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setNotificationMode(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setCategoryForumId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTapatalkForumLogo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMuteStatus(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setImagesJSONArrayString(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setForumData(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setCanCreatePoll(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subforum entity, long rowId) {
        // greenDAO passes the SQLite row id of the inserted row, which is the _id value because
        // _id is INTEGER PRIMARY KEY; storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Subforum entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because Subforum has setters, which the readEntity overload that refreshes an
        // existing entity relies on.
        return true;
    }

    /** Every stored subforum of the forum. */
    public ArrayList<Subforum> getSubforumsByForumId(Object forumId) {
        // String.valueOf accepts any object, so a forum id of Integer 42 matches the text 42; a
        // null forum id becomes the four-letter text null, not a NULL check.
        return new ArrayList<>(queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId))).list());
    }

    public List<Subforum> loadByForumId(Object forumId) {
        // Same rows as getSubforumsByForumId, returned through the List type.
        return getSubforumsByForumId(forumId);
    }

    /** The stored subforums of the forum whose parent is the given subforum, by name. */
    public ArrayList<Subforum> getChildSubforums(Object forumId, String parentId) {
        // Name order uses SQLite's default binary collation, so it is case-sensitive: Zeta sorts
        // before alpha.
        return new ArrayList<>(queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                Properties.ParentForumId.eq(parentId)).orderAsc(Properties.Name).list());
    }

    /** The stored subforum with this id in the forum, or null. */
    public Subforum getSubforum(Object forumId, String subforumId) {
        // limit(1) stops at the first match; with both ids non-null the unique index already
        // allows at most one row.
        List<Subforum> list = queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                Properties.SubforumId.eq(subforumId)).limit(1).list();
        // An empty result becomes null, so callers must check for null.
        return list.isEmpty() ? null : list.get(0);
    }

    public Subforum findSubforum(Object forumId, String subforumId) {
        // Same lookup as getSubforum under another name.
        return getSubforum(forumId, subforumId);
    }

    public Subforum getSubforumById(Object forumId, String subforumId) {
        return getSubforum(forumId, subforumId);
    }

    /** The stored subforum with this name in the forum, or null. */
    public Subforum getSubforumByName(Object forumId, String name) {
        // Names are not covered by the unique index, so several rows may match; with no order set,
        // which one limit(1) returns is up to SQLite.
        List<Subforum> list = queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                Properties.Name.eq(name)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The forum's subforums that take topics (not sub-only) whose name contains the keyword, by name. */
    public ArrayList<Subforum> searchSubforums(Object forumId, String keyword) {
        // The keyword between % signs matches anywhere in the name, and SQLite's LIKE ignores case
        // for ASCII letters, so news matches World News; a % or _ inside the keyword acts as a
        // wildcard. Rows whose IS_SUB_ONLY is NULL fail the comparison with 0 and are left out.
        return new ArrayList<>(queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                Properties.IsSubOnly.eq(false), Properties.Name.like("%" + keyword + "%")).orderAsc(Properties.Name).list());
    }

    /** The subforums stored from the forum's own data (not from subscriptions or feeds), by name. */
    public ArrayList<Subforum> getLocalSubforums(Object forumId) {
        // greenDAO turns true into 1 for this Boolean property, so rows with 0 or NULL in
        // IS_FORUM_DATA are excluded.
        return new ArrayList<>(queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                Properties.IsForumData.eq(true)).orderAsc(Properties.Name).list());
    }

    /** The forum's top-level stored subforums (those without a parent), by name. */
    public ArrayList<Subforum> getCachedSubforums(Object forumId) {
        // A parent of NULL, an empty string or -1 all count as no parent, so a subforum whose
        // parent id is -1 is listed while one with parent 0 is not. The or condition comes from a
        // separate queryBuilder call and is joined to the forum id condition by AND.
        return new ArrayList<>(queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId)),
                queryBuilder().or(Properties.ParentForumId.isNull(), Properties.ParentForumId.eq(""),
                        Properties.ParentForumId.eq("-1"))).orderAsc(Properties.Name).list());
    }

    public void deleteSubforums(Object forumId) {
        // Deletes in one SQL statement without loading rows; Subforum objects already loaded are
        // not detached from the session's identity scope.
        queryBuilder().where(Properties.TapatalkForumId.eq(String.valueOf(forumId))).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

}
