/*
 * Maps TkForum objects to rows of the TK_FORUM table for greenDAO's AbstractDao. The base DAO
 * calls bindValues to write an entity into an insert or update statement, and the readEntity and
 * readKey methods to rebuild objects and keys from a cursor. All 32 columns share one positional
 * scheme: Property ordinal n, column n in createTable, statement parameter n + 1 and cursor column
 * offset + n. Boolean fields go to INTEGER columns as 1 or 0, come back as true for any non-zero
 * value, and SQL NULL stays a null field. The entity's id is an Integer while the key type is
 * Long, so getKey widens it and updateKeyAfterInsert narrows the inserted row id back.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TK_FORUM": the forums the user keeps, keyed by forum id.
 */
public class TkForumDao extends AbstractDao<TkForum, Long> {

    /**
     * Must match the table name that createTable and dropTable spell out literally in their SQL.
     */
    public static final String TABLENAME = "TK_FORUM";

    /**
     * Properties of entity TkForum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key. Unlike TkForumAdDao, the column is named ID and typed Integer, to
         * match the entity's Integer id.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property IconUrl = new Property(4, String.class, "iconUrl", false, "ICON_URL");
        public final static Property HeaderImgUrl = new Property(5, String.class, "headerImgUrl", false, "HEADER_IMG_URL");
        public final static Property Color = new Property(6, String.class, "color", false, "COLOR");
        public final static Property CmsUrl = new Property(7, String.class, "cmsUrl", false, "CMS_URL");
        public final static Property Ga = new Property(8, String.class, "ga", false, "GA");
        public final static Property IgnoreStr = new Property(9, String.class, "ignoreStr", false, "IGNORE_STR");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property SiteType = new Property(11, Integer.class, "siteType", false, "SITE_TYPE");
        /**
         * Boolean properties such as this one map to INTEGER columns. The conversion to 1 or 0 and
         * back happens in bindValues and readEntity, not in SQLite.
         */
        public final static Property IsBlogOnly = new Property(12, Boolean.class, "isBlogOnly", false, "IS_BLOG_ONLY");
        public final static Property Version = new Property(13, String.class, "version", false, "VERSION");
        public final static Property ApiLevel = new Property(14, Integer.class, "apiLevel", false, "API_LEVEL");
        public final static Property Folder = new Property(15, String.class, "folder", false, "FOLDER");
        public final static Property Ext = new Property(16, String.class, "ext", false, "EXT");
        public final static Property Channel = new Property(17, String.class, "channel", false, "CHANNEL");
        public final static Property IsFavoriteForum = new Property(18, Boolean.class, "isFavoriteForum", false, "IS_FAVORITE_FORUM");
        public final static Property VisitCounts = new Property(19, Integer.class, "visitCounts", false, "VISIT_COUNTS");
        /**
         * The only Long property in this table. It is bound with bindLong and read with getLong,
         * so its full 64-bit value survives the round trip.
         */
        public final static Property LastVisitTimestamp = new Property(20, Long.class, "lastVisitTimestamp", false, "LAST_VISIT_TIMESTAMP");
        public final static Property IsPush = new Property(21, Boolean.class, "isPush", false, "IS_PUSH");
        public final static Property IsSupportConve = new Property(22, Boolean.class, "isSupportConve", false, "IS_SUPPORT_CONVE");
        /**
         * The column name is IS_PMENABLE as written here and in createTable, and queries must use
         * exactly that spelling.
         */
        public final static Property IsPMEnable = new Property(23, Boolean.class, "isPMEnable", false, "IS_PMENABLE");
        public final static Property LiteForumId = new Property(24, Integer.class, "liteForumId", false, "LITE_FORUM_ID");
        public final static Property IsDeleted = new Property(25, Boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property IsUnpublished = new Property(26, Boolean.class, "isUnpublished", false, "IS_UNPUBLISHED");
        public final static Property HasGroupChat = new Property(27, Boolean.class, "hasGroupChat", false, "HAS_GROUP_CHAT");
        public final static Property TtgStage = new Property(28, Integer.class, "ttgStage", false, "TTG_STAGE");
        public final static Property IsLocalCreatedForum = new Property(29, Boolean.class, "isLocalCreatedForum", false, "IS_LOCAL_CREATED_FORUM");
        public final static Property WelcomeMessage = new Property(30, String.class, "welcomeMessage", false, "WELCOME_MESSAGE");
        /**
         * This is the last ordinal, 31. A new property would take 32 and needs matching changes in
         * createTable, bindValues, both readEntity methods and the entity's full constructor.
         */
        public final static Property EnableWelcomeMessage = new Property(31, Boolean.class, "enableWelcomeMessage", false, "ENABLE_WELCOME_MESSAGE");
    }

    public TkForumDao(DaoConfig config) {
        super(config);
    }

    public TkForumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so creating the table where it already exists then
        // fails with an SQL error instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it is the rowid itself,
        // and an id bound on insert is stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"TK_FORUM\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"URL\" TEXT," + // 2: url
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"ICON_URL\" TEXT," + // 4: iconUrl
                "\"HEADER_IMG_URL\" TEXT," + // 5: headerImgUrl
                "\"COLOR\" TEXT," + // 6: color
                "\"CMS_URL\" TEXT," + // 7: cmsUrl
                "\"GA\" TEXT," + // 8: ga
                "\"IGNORE_STR\" TEXT," + // 9: ignoreStr
                "\"TYPE\" TEXT," + // 10: type
                "\"SITE_TYPE\" INTEGER," + // 11: siteType
                "\"IS_BLOG_ONLY\" INTEGER," + // 12: isBlogOnly
                "\"VERSION\" TEXT," + // 13: version
                "\"API_LEVEL\" INTEGER," + // 14: apiLevel
                "\"FOLDER\" TEXT," + // 15: folder
                "\"EXT\" TEXT," + // 16: ext
                "\"CHANNEL\" TEXT," + // 17: channel
                "\"IS_FAVORITE_FORUM\" INTEGER," + // 18: isFavoriteForum
                "\"VISIT_COUNTS\" INTEGER," + // 19: visitCounts
                "\"LAST_VISIT_TIMESTAMP\" INTEGER," + // 20: lastVisitTimestamp
                "\"IS_PUSH\" INTEGER," + // 21: isPush
                "\"IS_SUPPORT_CONVE\" INTEGER," + // 22: isSupportConve
                "\"IS_PMENABLE\" INTEGER," + // 23: isPMEnable
                "\"LITE_FORUM_ID\" INTEGER," + // 24: liteForumId
                "\"IS_DELETED\" INTEGER," + // 25: isDeleted
                "\"IS_UNPUBLISHED\" INTEGER," + // 26: isUnpublished
                "\"HAS_GROUP_CHAT\" INTEGER," + // 27: hasGroupChat
                "\"TTG_STAGE\" INTEGER," + // 28: ttgStage
                "\"IS_LOCAL_CREATED_FORUM\" INTEGER," + // 29: isLocalCreatedForum
                "\"WELCOME_MESSAGE\" TEXT," + // 30: welcomeMessage
                "\"ENABLE_WELCOME_MESSAGE\" INTEGER);"); // 31: enableWelcomeMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TK_FORUM\"");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TkForum entity) {
        // Parameters are reset to NULL before binding because the compiled statement can be
        // reused. A field left null then stays NULL instead of carrying the previous forum's
        // value.
        stmt.clearBindings();

        // The Integer id is unboxed and bound as a long at parameter 1, e.g. 42 becomes 42L.
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(5, iconUrl);
        }

        String headerImgUrl = entity.getHeaderImgUrl();
        if (headerImgUrl != null) {
            stmt.bindString(6, headerImgUrl);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(7, color);
        }

        String cmsUrl = entity.getCmsUrl();
        if (cmsUrl != null) {
            stmt.bindString(8, cmsUrl);
        }

        String ga = entity.getGa();
        if (ga != null) {
            stmt.bindString(9, ga);
        }

        String ignoreStr = entity.getIgnoreStr();
        if (ignoreStr != null) {
            stmt.bindString(10, ignoreStr);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }

        // Integer fields use bindLong, and SQLite INTEGER columns hold them as 64-bit values, so
        // no value is cut.
        Integer siteType = entity.getSiteType();
        if (siteType != null) {
            stmt.bindLong(12, siteType);
        }

        Boolean isBlogOnly = entity.getIsBlogOnly();
        if (isBlogOnly != null) {
            // true binds 1L and false 0L, and readEntity maps any non-zero value back to true.
            stmt.bindLong(13, isBlogOnly ? 1L: 0L);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(14, version);
        }

        Integer apiLevel = entity.getApiLevel();
        if (apiLevel != null) {
            stmt.bindLong(15, apiLevel);
        }

        String folder = entity.getFolder();
        if (folder != null) {
            stmt.bindString(16, folder);
        }

        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(17, ext);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(18, channel);
        }

        Boolean isFavoriteForum = entity.getIsFavoriteForum();
        if (isFavoriteForum != null) {
            stmt.bindLong(19, isFavoriteForum ? 1L: 0L);
        }

        Integer visitCounts = entity.getVisitCounts();
        if (visitCounts != null) {
            stmt.bindLong(20, visitCounts);
        }

        // The Long is bound unchanged, so a value beyond int range is kept.
        Long lastVisitTimestamp = entity.getLastVisitTimestamp();
        if (lastVisitTimestamp != null) {
            stmt.bindLong(21, lastVisitTimestamp);
        }

        Boolean isPush = entity.getIsPush();
        if (isPush != null) {
            stmt.bindLong(22, isPush ? 1L: 0L);
        }

        Boolean isSupportConve = entity.getIsSupportConve();
        if (isSupportConve != null) {
            stmt.bindLong(23, isSupportConve ? 1L: 0L);
        }

        Boolean isPMEnable = entity.getIsPMEnable();
        if (isPMEnable != null) {
            stmt.bindLong(24, isPMEnable ? 1L: 0L);
        }

        Integer liteForumId = entity.getLiteForumId();
        if (liteForumId != null) {
            stmt.bindLong(25, liteForumId);
        }

        Boolean isDeleted = entity.getIsDeleted();
        if (isDeleted != null) {
            stmt.bindLong(26, isDeleted ? 1L: 0L);
        }

        Boolean isUnpublished = entity.getIsUnpublished();
        if (isUnpublished != null) {
            stmt.bindLong(27, isUnpublished ? 1L: 0L);
        }

        Boolean hasGroupChat = entity.getHasGroupChat();
        if (hasGroupChat != null) {
            stmt.bindLong(28, hasGroupChat ? 1L: 0L);
        }

        Integer ttgStage = entity.getTtgStage();
        if (ttgStage != null) {
            stmt.bindLong(29, ttgStage);
        }

        Boolean isLocalCreatedForum = entity.getIsLocalCreatedForum();
        if (isLocalCreatedForum != null) {
            stmt.bindLong(30, isLocalCreatedForum ? 1L: 0L);
        }

        String welcomeMessage = entity.getWelcomeMessage();
        if (welcomeMessage != null) {
            stmt.bindString(31, welcomeMessage);
        }

        Boolean enableWelcomeMessage = entity.getEnableWelcomeMessage();
        if (enableWelcomeMessage != null) {
            // This is the last parameter, 32, one above the highest ordinal 31.
            stmt.bindLong(32, enableWelcomeMessage ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a Long from column offset + 0 even though the entity holds an
        // Integer. offset lets this table's columns start later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TkForum readEntity(Cursor cursor, int offset) {
        // Builds the object through the 32-argument constructor in column order. Each read is
        // guarded by isNull, so an empty column gives null rather than the cursor's value for
        // NULL, and Boolean columns are read as getShort(...) != 0.
        TkForum entity = new TkForum( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0,
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13),
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14),
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15),
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16),
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17),
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0,
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19),
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20),
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0,
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0,
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0,
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24),
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0,
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0,
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0,
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28),
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0,
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30),
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TkForum entity, int offset) {
        // Uses the same positions and conversions as the constructor path, but writes into an
        // existing instance. Every field is overwritten, including with null where a column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeaderImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCmsUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGa(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIgnoreStr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSiteType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // getShort(...) != 0 turns 1 into true and 0 into false, and any other non-zero number
        // would also read as true.
        entity.setIsBlogOnly(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setVersion(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setApiLevel(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFolder(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExt(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setChannel(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsFavoriteForum(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setVisitCounts(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // In this method it is the only column read through getLong, which keeps values beyond int
        // range.
        entity.setLastVisitTimestamp(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setIsPush(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIsSupportConve(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setIsPMEnable(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setLiteForumId(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setIsDeleted(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setIsUnpublished(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setHasGroupChat(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setTtgStage(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setIsLocalCreatedForum(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setWelcomeMessage(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        // The last column is offset + 31, so the cursor must carry all 32 columns from offset
        // onward.
        entity.setEnableWelcomeMessage(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TkForum entity, long rowId) {
        // rowId is the new row's rowid, which in this INTEGER PRIMARY KEY table is the ID value.
        // It is narrowed to int to fit the Integer field, e.g. 12L becomes 12, and the long is
        // returned unchanged as the key.
        entity.setId((int) rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TkForum entity) {
        if (entity != null) {
            // Widens a non-null Integer id to Long, e.g. 42 to 42L, so keys match the ones readKey
            // returns. A forum without an id has a null key.
            return entity.getId() == null ? null : Long.valueOf(entity.getId());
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
