/*
 * Stores user identities (auid, fid, fuid) in the FOLLOWING_USER table through greenDAO, with no
 * primary key. addUser, addAuid and addFromIdList all build UserBean lists and hand them to
 * saveUsers, which writes them in one insertOrReplaceInTx transaction. isSaved and removeUser find
 * rows the same way: by auid when it is non-zero, otherwise by the fid and fuid pair. removeUser
 * also clears the matching entry held by PreferenceUtil before deleting from the table, and
 * removeAuid goes through it.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class FollowingUserDao extends AbstractDao<UserBean, Void> {

    public static final String TABLENAME = "FOLLOWING_USER";

    /**
     * Properties of entity UserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 fix the column order used by bindValues (ordinal+1) and by both
         * readEntity methods (offset+ordinal).
         */
        public final static Property Auid = new Property(0, Integer.class, "auid", false, "AUID");
        public final static Property Fid = new Property(1, Integer.class, "fid", false, "FID");
        public final static Property Fuid = new Property(2, Integer.class, "fuid", false, "FUID");
    }

    public FollowingUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserBean entity) {
        // The statement is reused, so old bindings are cleared. A null id is left unbound and
        // stored as NULL.
        stmt.clearBindings();
 
        Integer auid = entity.getAuid();
        if (auid != null) {
            stmt.bindLong(1, auid);
        }
 
        Integer fid = entity.getFid();
        if (fid != null) {
            stmt.bindLong(2, fid);
        }
 
        Integer fuid = entity.getFuid();
        if (fuid != null) {
            stmt.bindLong(3, fuid);
        }
    }

    /**
     *  @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * @inheritdoc
     */
    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order auid, fid, fuid; NULL columns become null.
        UserBean entity = new UserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // auid
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // fid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // fuid
        );
        return entity;
    }
     
    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        entity.setAuid(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setFid(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFuid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /**
     * @inheritdoc
     */
    @Override
    protected Void updateKeyAfterInsert(UserBean entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(UserBean entity) {
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    public void addUser(UserBean user) {
        // A null user is ignored; otherwise the user is saved as a one-element batch.
        if (user == null) {
            return;
        }
        List<UserBean> users = new ArrayList<>();
        users.add(user);
        saveUsers(users);
    }

    public void addAuid(Integer auid) {
        if (auid != null) {
            auid.intValue();
        }
        // Unlike removeAuid, this method filters out neither a null nor a zero auid; the bean is
        // passed to saveUsers as is.
        UserBean bean = new UserBean();
        bean.setAuid(auid);
        List<UserBean> beans = new ArrayList<>();
        beans.add(bean);
        saveUsers(beans);
    }

    public void addFromIdList(String idList) {
        if (StringUtils.isEmpty((CharSequence) idList)) {
            return;
        }
        // Example: "12, 0,abc,34" splits into "12", " 0", "abc" and "34". Integer.valueOf does not
        // trim, so " 0" and "abc" throw and are skipped, and 12 and 34 are saved. A token that
        // parses to 0 is dropped too.
        String[] auids = idList.split(",");
        int auid;
        List<UserBean> users = new ArrayList<>();
        for (String auidString: auids) {
            try {
                auid = Integer.valueOf(auidString);
            } catch (NumberFormatException e) {
                continue;
            }
            if (auid != 0) {
                UserBean user = new UserBean();
                user.setAuid(auid);
                users.add(user);
            }
        }
        // If every token is skipped, the list is empty and saveUsers returns without touching the
        // database.
        saveUsers(users);
    }

    public void saveUsers(List<UserBean> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        // All rows are written in a single transaction.
        insertOrReplaceInTx(users);
    }

    public void removeAuid(Integer auid) {
        // Zero is rejected as well as null. removeUser treats auid 0 as a request to match by fid
        // and fuid, and this bean carries only an auid.
        if (auid == null || auid == 0) {
            return;
        }
        UserBean bean = new UserBean();
        bean.setAuid(auid);
        removeUser(bean);
    }

    public boolean isSaved(UserBean userBean) {
        if (userBean == null) {
            return false;
        }
        QueryBuilder<UserBean> queryBuilder = this.queryBuilder();
        // A non-zero auid is matched on its own; with auid 0 the row must match both fid and fuid.
        if(userBean.getAuid() != 0) {
            queryBuilder.where(Properties.Auid.eq(userBean.getAuid()));
        } else {
            queryBuilder.where(Properties.Fid.eq(userBean.getFid()), Properties.Fuid.eq(userBean.getFuid()));
        }
        List<UserBean> beans = queryBuilder.list();
        return (beans != null && beans.size() > 0);
    }

    public void removeUser(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        // The preference entry is removed first, keyed by the three ids as strings. String.valueOf
        // turns a null id into the text "null".
        PreferenceUtil.removeFollowingUser(TapatalkApp.getInstance().getApplicationContext(), String.valueOf(userBean.getAuid()), String.valueOf(userBean
                .getFid()), String.valueOf(userBean.getFuid()));
        QueryBuilder<UserBean> queryBuilder = null;
        // Same selection as isSaved: with auid 0, every row with that fid and fuid pair is
        // deleted.
        if(userBean.getAuid() == 0) {
            queryBuilder = this.queryBuilder().where(Properties.Fid.eq(userBean.getFid()), Properties.Fuid.eq(userBean
                    .getFuid()));
        } else {
            queryBuilder = this.queryBuilder().where(Properties.Auid.eq(userBean.getAuid()));
        }
        // Runs as a SQL delete and leaves any cached UserBean objects attached.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

}
