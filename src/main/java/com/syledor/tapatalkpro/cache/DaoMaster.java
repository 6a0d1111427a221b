/*
 * Creates and drops the cache database's tables and registers each DAO class so that sessions can
 * be opened over one SQLiteDatabase. createAllTables writes some tables' SQL inline and hands the
 * rest to each DAO's createTable, and dropAllTables follows the same list. DevOpenHelper answers
 * any version change, up or down, by dropping every table and recreating it at SCHEMA_VERSION,
 * which discards all stored rows. A DaoMaster is built over an already open database, and
 * newSession hands each session the config map filled in the constructor.
 */
package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the app's cache database.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes DevOpenHelper drop
     * and recreate every table the next time the database is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, each inline CREATE does nothing for a table that already exists,
        // and the DAO createTable calls receive the same flag.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order in each statement must match the ordinals in that DAO's Properties,
        // because cursors are read by position.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"TID\" TEXT,\"FID\" TEXT,\"FUID\" TEXT,\"MSG_ID\" TEXT,\"MSG_TYPE\" INTEGER,\"TITLE\" TEXT,"
                + "\"CONTENT\" TEXT,\"PM_STATE\" INTEGER,\"TIME_STAMP\" INTEGER,\"PM_INBOX_ID\" TEXT,"
                + "\"PM_FROM_USER_NAME\" TEXT,\"PM_FROM_DISPLAY_NAME\" TEXT,\"PM_FROM_UID\" TEXT,"
                + "\"PM_SENDER_AVATAR\" TEXT,\"CONV_REPLY_COUNT\" INTEGER,\"CONV_PARTICIPANT_COUNT\" INTEGER,"
                + "\"CONV_LAST_UID\" TEXT,\"CONV_UNREAD_COUNT\" INTEGER,\"CONV_NEW_POST\" INTEGER,"
                + "\"CONV_PARTICIPANTS\" BLOB,\"CONV_CAN_INVITE\" INTEGER,\"CONV_CAN_UPLOAD\" INTEGER,"
                + "\"CONV_CAN_CLOSE\" INTEGER,\"CONV_IS_CLOSE\" INTEGER,\"CONV_IS_DELETED\" INTEGER,"
                + "\"FORUM_NAME\" TEXT,\"CHAT_ROOM_LOGO\" TEXT,\"CHAT_ROOM_NAME\" TEXT,\"IS_CHAT_UNREAD\" INTEGER,"
                + "\"IS_CHAT_ROOM_DELETED\" INTEGER,\"CHAT_ROOM_VISIBLE_STATUS\" INTEGER,"
                + "\"PM_RECIPENT_USERNAMES\" BLOB,\"PM_RECIPENT_DISPLAYNAMES\" BLOB,\"PM_RECIPENT_UIDS\" BLOB,"
                + "\"SHORT_CONTENT\" TEXT);");
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_STATUS\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"TID\" TEXT,\"FID\" TEXT,\"FUID\" TEXT,\"UNREAD_COUNT\" INTEGER);");
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOUNCEMENT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"FID\" TEXT,\"TOPIC_ID\" TEXT);");
        FollowUserDao.createTable(db, ifNotExists);
        // Unlike the other inline tables it has no _id column; all three of its columns are
        // integers.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOWING_USER\" (\"AUID\" INTEGER,\"FID\" INTEGER,\"FUID\" INTEGER);");
        SubforumDao.createTable(db, ifNotExists);
        TkForumAdDao.createTable(db, ifNotExists);
        PushNotificationDao.createTable(db, ifNotExists);
        PmBoxIdDao.createTable(db, ifNotExists);
        TkForumDao.createTable(db, ifNotExists);
        ForumAccountDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // The IF EXISTS prefix lets an upgrade run through even when some of these tables were
        // never created.
        String constraint = ifExists ? "IF EXISTS " : "";
        db.execSQL("DROP TABLE " + constraint + "\"MESSAGE\"");
        db.execSQL("DROP TABLE " + constraint + "\"MESSAGE_STATUS\"");
        AnnouncementDao.dropTable(db, ifExists);
        FollowUserDao.dropTable(db, ifExists);
        db.execSQL("DROP TABLE " + constraint + "\"FOLLOWING_USER\"");
        SubforumDao.dropTable(db, ifExists);
        TkForumAdDao.dropTable(db, ifExists);
        PushNotificationDao.dropTable(db, ifExists);
        PmBoxIdDao.dropTable(db, ifExists);
        TkForumDao.dropTable(db, ifExists);
        ForumAccountDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Always opens at SCHEMA_VERSION; SQLiteOpenHelper compares it with the version stored in
         * the file to choose between onCreate, onUpgrade and onDowngrade.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false, because on a fresh database no table exists yet, so a plain CREATE is enough.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade or downgrade! Everything here is a cache of server data. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping with IF EXISTS and then creating rebuilds the schema whatever older version
            // was on disk, at the cost of every cached row.
            dropAllTables(db, true);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws; overriding it rebuilds the tables the
            // same way an upgrade does.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Every DAO used by DaoSession must be registered here, since the session looks up each
        // config by DAO class.
        registerDaoClass(MessageDao.class);
        registerDaoClass(MessageStatusDao.class);
        registerDaoClass(AnnouncementDao.class);
        registerDaoClass(FollowUserDao.class);
        registerDaoClass(FollowingUserDao.class);
        registerDaoClass(SubforumDao.class);
        registerDaoClass(TkForumAdDao.class);
        registerDaoClass(PushNotificationDao.class);
        registerDaoClass(PmBoxIdDao.class);
        registerDaoClass(TkForumDao.class);
        registerDaoClass(ForumAccountDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The caller chooses the identity scope, for example IdentityScopeType.None for a session
        // that caches no entities.
        return new DaoSession(db, type, daoConfigMap);
    }
}
