/*
 * Defines the chat database schema, currently version 71: it creates, drops and upgrades the seven
 * tables and registers their DAO classes. OpenHelper hands SCHEMA_VERSION to Android's
 * SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade or onDowngrade when the
 * stored version differs. DevOpenHelper migrates a few specific version pairs in place with ALTER
 * TABLE and otherwise drops and recreates every table, losing stored rows. A DaoMaster built on an
 * open database registers each DAO class, and its newSession methods create DaoSessions from the
 * resulting configuration map.
 */
package com.ralberia.chatsdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 71): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper and AbstractDaoMaster. Raising it triggers onUpgrade on existing
     * databases.
     */
    public static final int SCHEMA_VERSION = 71;

    /** Drops underlying database tables. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, a table that is absent is skipped instead of making execSQL throw.
        String constraint = ifExists ? "IF EXISTS " : "";
        db.execSQL("DROP TABLE " + constraint + "'BUSER'");
        db.execSQL("DROP TABLE " + constraint + "'BUSER_ACCOUNT'");
        db.execSQL("DROP TABLE " + constraint + "'BUSER_CONNECTION'");
        db.execSQL("DROP TABLE " + constraint + "'BMESSAGE'");
        db.execSQL("DROP TABLE " + constraint + "'BTHREAD'");
        // The link data table's drop statement is delegated to its own DAO rather than written
        // here.
        BLinkDataDao.dropTable(db, ifExists);
        db.execSQL("DROP TABLE " + constraint + "'BINSTALLATION'");
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Always opens with SCHEMA_VERSION, so an installed database is upgraded or downgraded
            // to exactly this version.
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** Creates all tables of the schema. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column lists must match each DAO's Properties ordinals and bind positions, for
            // example BUSER's six columns in BUserDao.
            db.execSQL("CREATE TABLE " + "'BUSER' ('_id' INTEGER PRIMARY KEY ,'ENTITY_ID' TEXT,'MESSAGE_COLOR' TEXT,'ONLINE' INTEGER,'metadata' TEXT,'INSTALLATION_ID' INTEGER);");
            db.execSQL("CREATE TABLE " + "'BUSER_ACCOUNT' ('_id' INTEGER PRIMARY KEY ,'TOKEN' TEXT,'TYPE' INTEGER,'USER' INTEGER);");
            db.execSQL("CREATE TABLE " + "'BUSER_CONNECTION' ('_id' INTEGER PRIMARY KEY ,'ENTITY_ID' TEXT,'TYPE' INTEGER,'OWNER_ID' INTEGER);");
            db.execSQL("CREATE TABLE " + "'BMESSAGE' ('_id' INTEGER PRIMARY KEY ,'ENTITY_ID' TEXT,'DATE' INTEGER,'IS_READ' INTEGER,'RESOURCES_PATH' TEXT,'TEXT' TEXT,'IMAGE_DIMENSIONS' TEXT,'TYPE' INTEGER,'DELIVERED' INTEGER,'THREAD_ID' INTEGER,'SENDER_ID' INTEGER,'STATUS' INTEGER,'LIKES' TEXT,'ORIGINAL_DATA' TEXT,'THREAD_ENTRYID' TEXT,'FORUM_UID' INTEGER,'FORUM_USER_NAME' TEXT,'IMAGE_ADULT_SCORE' REAL);");
            db.execSQL("CREATE TABLE " + "'BTHREAD' ('_id' INTEGER PRIMARY KEY ,'ENTITY_ID' TEXT,'CREATION_DATE' INTEGER,'DELETED' INTEGER,'NAME' TEXT,'CREATOR_EBTITY_ID' TEXT,'TYPE' TEXT,'USER_CREATED' INTEGER,'INVITES_ENABLED' INTEGER,'DESCRIPTION' TEXT,'LOGO' TEXT,'WEIGHT' INTEGER,'INSTALLATION_ID' INTEGER,'CREATOR__ID' INTEGER,'READ_DATE' INTEGER,'DELETE_DATE' INTEGER,'NOT_CHANGE_NAME' INTEGER,'IMAGE_COUNT' INTEGER,'CLEAR_DATE' INTEGER,'PUBLIC_ROOM' INTEGER,'USEE_HIDE' INTEGER,'IS_IN_ROOM' INTEGER,'ROOM_OPTION' INTEGER,'ROOM_TIER' INTEGER);");
            BLinkDataDao.createTable(db, false);
            db.execSQL("CREATE TABLE " + "'BINSTALLATION' ('_id' INTEGER PRIMARY KEY ,'api_key' TEXT,'root_key' TEXT);");
        }
    }

    /**
     * Migrates known schema versions in place; otherwise drops and recreates all tables.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String message = "Upgrading schema from version " + oldVersion + " to " + newVersion;

            // Only branches that end in return keep existing data. Every other path, including the
            // ones in this first chain, reaches the drop and recreate at the end of the method.
            if (newVersion == 58) {
                
                if (oldVersion == 57) {
                    db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'NOT_CHANGE_NAME'" + " INTEGER default '1'");
                    
                } else if (oldVersion < 57) {
                    db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'NOT_CHANGE_NAME'" + " INTEGER default '1'");
                    
                    // Upgrades from before version 57 also rebuild the link data table from
                    // scratch.
                    BLinkDataDao.dropTable(db, true);
                    BLinkDataDao.createTable(db, false);

                } else {
                    // A jump to version 58 from version 58 or higher recreates the whole schema.
                    dropAllTables(db, true);
                    onCreate(db);
                }
                
            } else if (newVersion == 59){

                if (oldVersion == 58) {
                    db.execSQL("ALTER TABLE " + "'BMESSAGE'" + " ADD COLUMN " + "'LIKES'" + " TEXT ");

                } else {
                    dropAllTables(db, true);
                    onCreate(db);
                }
                
            }else if (newVersion == 63){

                if (oldVersion == 62) {
                    db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'CLEAR_DATE'" + " INTEGER default '0'");

                } else {
                    dropAllTables(db, true);
                    onCreate(db);
                }
                
            }

            // Each in-place migration handles one exact old/new pair and returns. For example, 65
            // to 66 adds the two forum columns, while 64 to 66 falls through to the full rebuild.
            if (newVersion == 66){
                if (oldVersion == 65 ) {
                    db.execSQL("ALTER TABLE " + "'BMESSAGE'" + " ADD COLUMN " + "'FORUM_UID'" + " INTEGER");
                    db.execSQL("ALTER TABLE " + "'BMESSAGE'" + " ADD COLUMN " + "'FORUM_USER_NAME'" + " TEXT");
                    return;
                }
            } else if (newVersion == 67){
                if (oldVersion == 66 ) {
                    db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'IS_IN_ROOM'" + " INTEGER");
                    return;
                }
            } else if (newVersion != 68 && newVersion != 69){
                if (newVersion == 70){
                    if (oldVersion == 69 ) {
                        db.execSQL("ALTER TABLE " + "'BMESSAGE'" + " ADD COLUMN " + "'IMAGE_ADULT_SCORE'" + " INTEGER");
                        return;
                    }
                } else if (newVersion == 71){
                    if (oldVersion == 70) {
                        db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'ROOM_OPTION'" + " INTEGER");
                        db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'ROOM_TIER'" + " INTEGER");
                        return;
                    }
                    // A two-step jump from 69 to 71 applies version 70's column and version 71's
                    // columns together.
                    if (oldVersion == 69) {
                        db.execSQL("ALTER TABLE " + "'BMESSAGE'" + " ADD COLUMN " + "'IMAGE_ADULT_SCORE'" + " INTEGER");
                        db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'ROOM_OPTION'" + " INTEGER");
                        db.execSQL("ALTER TABLE " + "'BTHREAD'" + " ADD COLUMN " + "'ROOM_TIER'" + " INTEGER");
                        return;
                    }
                }
            }

            // Fallback for every upgrade not handled above: all tables are dropped and recreated
            // empty.
            dropAllTables(db, true);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any downgrade discards all data and rebuilds the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registers every DAO class so that daoConfigMap holds a configuration for each one, which the
     * DaoSession constructor looks up by class.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BUserDao.class);
        registerDaoClass(BUserAccountDao.class);
        registerDaoClass(BUserConnectionDao.class);
        registerDaoClass(BMessageDao.class);
        registerDaoClass(BThreadDao.class);
        registerDaoClass(BLinkDataDao.class);
        registerDaoClass(BInstallationDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to a session-wide identity scope, so within one session a row is represented by
        // a single cached entity.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
