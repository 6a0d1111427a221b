/*
 * Persists followed and blocked users in the FOLLOW_USER SQLite table through greenDAO and returns
 * them as UserBean lists. Each save method copies bean fields onto a FollowUser with copyFromBean,
 * then stamps a type and a relation: type 3 from saveTapaFollowed and saveTapaBlocked, type 4 from
 * the forum methods, relation 1 from the follow saves and 2 from the block saves. It then writes
 * the batch with insertOrReplaceInTx. The read and delete methods filter on those same type and
 * relation pairs, so each reader sees only rows written by its matching save method. The
 * Properties ordinals, the CREATE TABLE column order, the bindValues indexes and the readEntity
 * offsets must all stay in step.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.bean.FollowUser;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DAO for table "FOLLOW_USER".
*/
public class FollowUserDao extends AbstractDao<FollowUser, Void> {

    public static final String TABLENAME = "FOLLOW_USER";

    /**
     * Properties of entity FollowUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 16 give each column's position. bindValues binds at ordinal+1 and
         * readEntity reads at offset+ordinal, so adding or moving a property means renumbering all
         * three places.
         */
        public final static Property Fid = new Property(0, Integer.class, "fid", false, "FID");
        public final static Property My_fuid = new Property(1, Integer.class, "my_fuid", false, "MY_FUID");
        public final static Property Fuid = new Property(2, Integer.class, "fuid", false, "FUID");
        public final static Property Relation = new Property(3, Integer.class, "relation", false, "RELATION");
        public final static Property Fname = new Property(4, String.class, "fname", false, "FNAME");
        public final static Property My_fusername = new Property(5, String.class, "my_fusername", false, "MY_FUSERNAME");
        /**
         * The Java property name is auid but the column is TARGET_AUID; queries must use this
         * constant rather than any column named AUID.
         */
        public final static Property Target_Auid = new Property(6, Integer.class, "auid", false, "TARGET_AUID");
        public final static Property Ttusername = new Property(7, String.class, "ttusername", false, "TTUSERNAME");
        public final static Property Username = new Property(8, String.class, "username", false, "USERNAME");
        public final static Property Displayname = new Property(9, String.class, "displayname", false, "DISPLAYNAME");
        /**
         * Booleans are stored as INTEGER 1 or 0 by bindValues and turned back into Boolean by
         * readEntity.
         */
        public final static Property Blocked = new Property(10, Boolean.class, "blocked", false, "BLOCKED");
        public final static Property Blocking = new Property(11, Boolean.class, "blocking", false, "BLOCKING");
        public final static Property Ttavatar = new Property(12, String.class, "ttavatar", false, "TTAVATAR");
        public final static Property Favatar = new Property(13, String.class, "favatar", false, "FAVATAR");
        public final static Property Vip_status = new Property(14, Integer.class, "vip_status", false, "VIP_STATUS");
        public final static Property Email = new Property(15, String.class, "email", false, "EMAIL");
        public final static Property Type = new Property(16, Integer.class, "type", false, "TYPE");
    };


    public FollowUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the prefix is applied to both the table and the unique index, so
        // running this against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_USER\" (" +
                "\"FID\" INTEGER," + // 0: fid
                "\"MY_FUID\" INTEGER," + // 1: my_fuid
                "\"FUID\" INTEGER," + // 2: fuid
                "\"RELATION\" INTEGER," + // 3: relation
                "\"FNAME\" TEXT," + // 4: fname
                "\"MY_FUSERNAME\" TEXT," + // 5: my_fusername
                "\"TARGET_AUID\" INTEGER," + // 6: auid
                "\"TTUSERNAME\" TEXT," + // 7: ttusername
                "\"USERNAME\" TEXT," + // 8: username
                "\"DISPLAYNAME\" TEXT," + // 9: displayname
                "\"BLOCKED\" INTEGER," + // 10: blocked
                "\"BLOCKING\" INTEGER," + // 11: blocking
                "\"TTAVATAR\" TEXT," + // 12: ttavatar
                "\"FAVATAR\" TEXT," + // 13: favatar
                "\"VIP_STATUS\" INTEGER," + // 14: vip_status
                "\"EMAIL\" TEXT," + // 15: email
                "\"TYPE\" INTEGER);"); // 16: type
        // This unique index lets insertOrReplaceInTx overwrite an earlier row for the same user
        // instead of adding a duplicate. RELATION and TYPE are not part of it, so saveTapaBlocked
        // replaces a row from saveTapaFollowed when all four key values match, and the reverse
        // also holds. SQLite treats NULLs as distinct in a unique index, so rows with a null in
        // any of these columns never replace each other; the Tapa save methods write 0, not null,
        // into MY_FUID.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FOLLOW_USER_FID_MY_FUID_FUID_TARGET_AUID ON FOLLOW_USER" +
                " (\"FID\",\"MY_FUID\",\"FUID\",\"TARGET_AUID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_USER\"");
    }

    /**
     * Returns the followed Tapatalk users whose Tapatalk username or display name contains the given text;
     * an empty text returns all of them.
     */
    public List<UserBean> searchUsers(String name) {
        // An empty search text returns the same rows as getFollowingExcept with a null exclusion
        // list: the type 3, relation 1 rows.
        if (StringUtils.isEmpty((CharSequence) name)) {
            return getFollowingExcept(null);
        }
        List<UserBean> userBeans = new ArrayList<>();
        // The text is wrapped as %name%, so "ann" matches TTUSERNAME "joanna" or DISPLAYNAME "Ann
        // B". SQLite LIKE ignores ASCII case, and any % or _ in the search text acts as a
        // wildcard.
        List<FollowUser> users =
                this.queryBuilder().where(this.queryBuilder().and(Properties.Type.eq(3),
                        Properties.Relation.eq(1),
                        this.queryBuilder().or(Properties.Ttusername.like("%"+name+"%"), Properties.Displayname.like("%"+name+"%")))).build().list();
        if (!StringUtils.isEmpty(users)) {
            // FollowUser rows go straight into the UserBean list, so callers receive FollowUser
            // instances.
            userBeans.addAll(users);
        }
        return userBeans;
    }

    public void saveTapaFollowedAll(UserBean... beans) {
        // Arrays.asList wraps the varargs array, and the list-based save does the work.
        List<UserBean> beanList = Arrays.asList(beans);
        saveTapaFollowed(beanList);
    }

    public void saveForumFollowedAll(int fid, String forumName, UserBean... beans) {
        List<UserBean> beanList = Arrays.asList(beans);
        saveForumFollowed(fid, forumName, beanList);
    }

    /**
     * Copies only the bean's identity and profile fields. MY_FUID, MY_FUSERNAME, RELATION and TYPE
     * are left for the calling save method to set afterwards. The following flag is set on the
     * entity, but bindValues writes no column for it, so it is not stored.
     */
    private void copyFromBean(FollowUser followUser, UserBean followUserBean) {
        followUser.setFid(followUserBean.getFid());
        followUser.setFuid(followUserBean.getFuid());
        followUser.setForumName(followUserBean.getForumName());
        followUser.setAuid(followUserBean.getAuid());
        followUser.setTapaUsername(followUserBean.getTapaUsername());
        followUser.setForumUsername(followUserBean.getForumUsername());
        followUser.setForumUserDisplayName(followUserBean.getForumUserDisplayName());
        followUser.setBlocked(followUserBean.isBlocked());
        followUser.setBlocking(followUserBean.isBlocking());
        followUser.setTapaAvatarUrl(followUserBean.getTapaAvatarUrl());
        followUser.setForumAvatarUrl(followUserBean.getForumAvatarUrl());
        followUser.setVipStatus(followUserBean.getViewStatus());
        followUser.setEmail(followUserBean.getEmail());
        followUser.setIsFollowing(followUserBean.isFollowing());
    }

    /**
     * Saves followed users with type 3, relation 1, MY_FUID 0 and an empty MY_FUSERNAME, all in
     * one transaction.
     */
    public void saveTapaFollowed(List<UserBean> beans) {
        List<FollowUser> followUserList = new ArrayList<>();
        for (UserBean userBean: beans) {
            FollowUser followUser = new FollowUser();
            copyFromBean(followUser, userBean);
            followUser.setMyForumUid(0);
            followUser.setMyForumUserName("");
            followUser.setRelation(1);
            followUser.setType(3);
            followUserList.add(followUser);
        }
        insertOrReplaceInTx(followUserList);
    }

    /**
     * The fid argument goes into MY_FUID and forumName into MY_FUSERNAME, while FID and FNAME
     * still come from each bean. Rows get type 4 and relation 1.
     */
    public void saveForumFollowed(int fid, String forumName, List<UserBean> beans) {
        List<FollowUser> followUserList = new ArrayList<>();
        for (UserBean userBean: beans) {
            FollowUser followUser = new FollowUser();
            copyFromBean(followUser, userBean);
            followUser.setMyForumUid(fid);
            followUser.setMyForumUserName(forumName);
            followUser.setRelation(1);
            followUser.setType(4);
            followUserList.add(followUser);
        }
        insertOrReplaceInTx(followUserList);
    }

    /**
     * Same as saveTapaFollowed but with relation 2; these rows are read back by getTapaBlocked.
     */
    public void saveTapaBlocked(List<UserBean> beans) {
        List<FollowUser> followUserList = new ArrayList<>();
        for (UserBean userBean: beans) {
            FollowUser followUser = new FollowUser();
            copyFromBean(followUser, userBean);
            followUser.setMyForumUid(0);
            followUser.setMyForumUserName("");
            followUser.setRelation(2);
            followUser.setType(3);
            followUserList.add(followUser);
        }
        insertOrReplaceInTx(followUserList);
    }

    /**
     * Forum-scoped blocked users get type 4 and relation 2, with the fid argument in MY_FUID;
     * getBlockedByForum reads them.
     */
    public void saveForumBlocked(int fid, String forumName, List<UserBean> beans) {
        List<FollowUser> followUserList = new ArrayList<>();
        for (UserBean userBean: beans) {
            FollowUser followUser = new FollowUser();
            copyFromBean(followUser, userBean);
            followUser.setMyForumUid(fid);
            followUser.setMyForumUserName(forumName);
            followUser.setRelation(2);
            followUser.setType(4);
            followUserList.add(followUser);
        }
        insertOrReplaceInTx(followUserList);
    }

    /**
     * Returns the rows written by saveTapaBlocked (type 3, relation 2). No matches give an empty
     * list, never null.
     */
    public List<UserBean> getTapaBlocked() {
        List<UserBean> userBeans = new ArrayList<>();
        List<FollowUser> users =
                this.queryBuilder().where(Properties.Type.eq(3), Properties.Relation.eq(2)).build().list();
        if (users != null) {
            userBeans.addAll(users);
        }
        return userBeans;
    }

    /**
     * Matches type 4, relation 1 rows whose FID equals fid and MY_FUID equals myFuid; all four
     * conditions are ANDed.
     */
    public List<UserBean> getForumFollowing(int fid, int myFuid) {
        List<UserBean> userBeans = new ArrayList<>();
        List<FollowUser> users =
                this.queryBuilder().where(Properties.Type.eq(4), Properties.Relation.eq
                        (1), Properties.Fid.eq(fid), Properties.My_fuid.eq(myFuid)).build().list();
        if (users != null) {
            userBeans.addAll(users);
        }
        return userBeans;
    }

    /**
     * Same filter as getForumFollowing, but with relation 2.
     */
    public List<UserBean> getBlockedByForum(int fid, int myFuid) {
        List<UserBean> userBeans = new ArrayList<>();
        List<FollowUser> users =
                this.queryBuilder().where(Properties.Type.eq(4), Properties.Relation.eq
                        (2), Properties.Fid.eq(fid), Properties.My_fuid.eq(myFuid)).build().list();
        if (users != null) {
            userBeans.addAll(users);
        }
        return userBeans;
    }


    /**
     * Returns the followed rows written by saveTapaFollowed (type 3, relation 1), optionally
     * leaving out auids given as strings.
     */
    public List<UserBean> getFollowingExcept(List<String> exceptAuids) {
        List<UserBean> userBeans = new ArrayList<>();

        QueryBuilder<FollowUser> queryBuilder;
        queryBuilder = this.queryBuilder().where(Properties.Type.eq(3), Properties.Relation.eq
                (1));
        // A list that StringUtils.isEmpty does not flag adds a NOT IN condition on TARGET_AUID.
        // The second where call is ANDed with the first.
        if (!StringUtils.isEmpty(exceptAuids)) {
            queryBuilder.where(Properties.Target_Auid.notIn(exceptAuids));
        }
        List<FollowUser> users = queryBuilder.build().list();
        if (users != null) {
            userBeans.addAll(users);
        }
        return userBeans;
    }

    /**
     * Deletes only type 3, relation 1 rows; blocked rows and forum-scoped rows stay. The delete
     * runs as SQL and does not detach cached entities.
     */
    public void deleteFollowing() {
        this.queryBuilder().where(Properties.Type.eq(3),
                Properties.Relation.eq(1)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, FollowUser entity) {
        // The compiled statement is reused across rows, so earlier bindings are cleared first. A
        // null field is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        Integer fid = entity.getFid();
        if (fid != null) {
            stmt.bindLong(1, fid);
        }
 
        Integer my_fuid = entity.getMyForumUid();
        if (my_fuid != null) {
            stmt.bindLong(2, my_fuid);
        }
 
        Integer fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindLong(3, fuid);
        }
 
        Integer relation = entity.getRelation();
        if (relation != null) {
            stmt.bindLong(4, relation);
        }
 
        String fname = entity.getForumName();
        if (fname != null) {
            stmt.bindString(5, fname);
        }
 
        String my_fusername = entity.getMyForumUserName();
        if (my_fusername != null) {
            stmt.bindString(6, my_fusername);
        }
 
        // getAuid feeds TARGET_AUID at position 7.
        Integer auid = entity.getAuid();
        if (auid != null) {
            stmt.bindLong(7, auid);
        }
 
        String ttusername = entity.getTapaUsername();
        if (ttusername != null) {
            stmt.bindString(8, ttusername);
        }
 
        String username = entity.getForumUsername();
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String displayname = entity.getForumUserDisplayName();
        if (displayname != null) {
            stmt.bindString(10, displayname);
        }
 
        Boolean blocked = entity.isBlocked();
        if (blocked != null) {
            // true is stored as 1 and false as 0, matching the getShort != 0 test in readEntity.
            stmt.bindLong(11, blocked ? 1L: 0L);
        }
 
        Boolean blocking = entity.isBlocking();
        if (blocking != null) {
            stmt.bindLong(12, blocking ? 1L: 0L);
        }
 
        String ttavatar = entity.getTapaAvatarUrl();
        if (ttavatar != null) {
            stmt.bindString(13, ttavatar);
        }
 
        String favatar = entity.getForumAvatarUrl();
        if (favatar != null) {
            stmt.bindString(14, favatar);
        }
 
        // VIP_STATUS takes getViewStatus, the same getter that copyFromBean reads from the bean.
        Integer vip_status = entity.getViewStatus();
        if (vip_status != null) {
            stmt.bindLong(15, vip_status);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(16, email);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(17, type);
        }
    }

    /**
     *  @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so there is no key column to read.
        return null;
    }    

    /**
     * @inheritdoc
     */
    @Override
    public FollowUser readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. Each column is read at
        // offset plus its property ordinal, and SQL NULL becomes Java null rather than 0 or false.
        FollowUser entity = new FollowUser();
        entity.setFid(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setMyForumUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFuid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRelation(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setForumName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMyForumUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTapaUsername(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setForumUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setForumUserDisplayName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBlocked(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setBlocking(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setTapaAvatarUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setForumAvatarUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVipStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setEmail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, FollowUser entity, int offset) {
        // Refills an existing entity in place. Every field is overwritten, including with null
        // where the column is NULL.
        entity.setFid(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setMyForumUid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFuid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRelation(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setForumName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMyForumUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuid(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTapaUsername(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setForumUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setForumUserDisplayName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBlocked(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setBlocking(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setTapaAvatarUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setForumAvatarUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVipStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setEmail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Void updateKeyAfterInsert(FollowUser entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(FollowUser entity) {
        // There is no key, so every entity reports null.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
