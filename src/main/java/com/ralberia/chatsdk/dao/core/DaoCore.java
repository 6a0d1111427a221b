package com.ralberia.chatsdk.dao.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.BUserDao;
import com.ralberia.chatsdk.dao.DaoMaster;
import com.ralberia.chatsdk.dao.DaoSession;
import com.ralberia.chatsdk.dao.entities.Entity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static access to the chat database: one greenDAO session over the app's SQLite file, and the
 * fetch, create, update and delete calls the chat code makes on its entities.
 */
public class DaoCore {

    /** Order for {@link #fetchEntitiesWithOrder}: oldest first. */
    public static final int ORDER_ASC = 0;
    /** Order for {@link #fetchEntitiesWithOrder}: newest first. */
    public static final int ORDER_DESC = 1;

    private static final String DB_NAME = "chat-sdk-database";

    public static boolean chatDaoInit = false;

    public static DaoSession daoSession;

    private static Context context;
    private static DaoMaster.DevOpenHelper helper;
    private static SQLiteDatabase db;
    private static DaoMaster daoMaster;

    /** Opens the chat database and its session; later calls do nothing. */
    public static synchronized void init(Context ctx) {
        if (chatDaoInit) {
            return;
        }
        context = ctx.getApplicationContext();
        openDB();
        chatDaoInit = true;
    }

    private static void openDB() {
        helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Resets the local chat data: with clearAll true all tables are dropped and made again, and a
     * fresh session replaces the old one.
     */
    public static synchronized void reset(boolean clearAll) {
        if (db == null) {
            return;
        }
        if (clearAll) {
            DaoMaster.dropAllTables(db, true);
            helper.onCreate(db);
        }
        daoSession = daoMaster.newSession();
    }

    /** The current session. */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    @SuppressWarnings("unchecked")
    private static <T> AbstractDao<T, ?> dao(Class<T> c) {
        return (AbstractDao<T, ?>) daoSession.getDao(c);
    }

    /** The entity of class c with the given server id, or null if there is none. */
    public static <T extends Entity> T fetchEntity(Class<T> c, Object entityID) {
        if (entityID == null) {
            return null;
        }
        return fetchEntityWithProperty(c, propertyOf(c, "entityID"), entityID);
    }

    /** The entity of class c with the given server id, made and stored if there is none. */
    public static <T extends Entity> T fetchOrCreateEntity(Class<T> c, String entityId) {
        T entity = fetchEntity(c, entityId);
        if (entity != null) {
            return entity;
        }
        try {
            entity = c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create " + c.getSimpleName(), e);
        }
        entity.setEntityID(entityId);
        return createEntity(entity);
    }

    /** Users for the given server ids, each made and stored if missing. */
    public static List<BUser> fetchOrCreateUsers(String[] entityIds) {
        List<BUser> users = new ArrayList<>();
        for (String id : entityIds) {
            if (id != null && id.length() > 0) {
                users.add(fetchOrCreateEntity(BUser.class, id));
            }
        }
        return users;
    }

    /** The first entity of class c whose property equals value, or null. */
    public static <T> T fetchEntityWithProperty(Class<T> c, Property property, Object value) {
        List<T> list = dao(c).queryBuilder().where(property.eq(value)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first entity of class c whose properties equal the values, one for one, or null. */
    public static <T> T fetchEntityWithProperties(Class<T> c, Property[] properties, Object... values) {
        if (properties.length != values.length) {
            throw new IllegalArgumentException("Each property needs one value");
        }
        QueryBuilder<T> qb = dao(c).queryBuilder();
        for (int i = 0; i < properties.length; i++) {
            qb.where(properties[i].eq(values[i]));
        }
        List<T> list = qb.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** All entities of class c whose properties equal the values, one for one. */
    public static <T> List<T> fetchEntitiesWithProperties(Class<T> c, Property[] properties, Object... values) {
        if (properties.length != values.length) {
            throw new IllegalArgumentException("Each property needs one value");
        }
        QueryBuilder<T> qb = dao(c).queryBuilder();
        for (int i = 0; i < properties.length; i++) {
            qb.where(properties[i].eq(values[i]));
        }
        return qb.list();
    }

    /** All entities of class c whose property equals value. */
    public static <T> List<T> fetchEntitiesWithProperty(Class<T> c, Property property, Object value) {
        return dao(c).queryBuilder().where(property.eq(value)).list();
    }

    /** All entities of class c, ordered by the property ({@link #ORDER_ASC} or {@link #ORDER_DESC}). */
    public static <T> List<T> fetchEntitiesWithOrder(Class<T> c, Property orderBy, int order) {
        QueryBuilder<T> qb = dao(c).queryBuilder();
        if (order == ORDER_DESC) {
            qb.orderDesc(orderBy);
        } else {
            qb.orderAsc(orderBy);
        }
        return qb.list();
    }

    /** Stores a new entity and returns it with its row id set. */
    public static <T extends Entity> T createEntity(T entity) {
        if (entity == null) {
            return null;
        }
        dao(entityClass(entity)).insert(entity);
        return entity;
    }

    /** Writes a stored entity back, or stores it if it has no row yet. */
    public static <T extends Entity> T updateEntity(T entity) {
        if (entity == null) {
            return null;
        }
        AbstractDao<T, ?> dao = dao(entityClass(entity));
        if (entity.getId() == null) {
            dao.insert(entity);
        } else {
            dao.update(entity);
        }
        return entity;
    }

    /** Inserts the entity, or replaces the row with the same key. */
    public static <T extends Entity> T saveEntity(T entity) {
        if (entity == null) {
            return null;
        }
        dao(entityClass(entity)).insertOrReplace(entity);
        return entity;
    }

    /** Removes a stored entity; a null or unstored one is left alone. */
    public static <T extends Entity> void deleteEntity(T entity) {
        if (entity == null) {
            return;
        }
        AbstractDao<T, ?> dao = dao(entityClass(entity));
        if (entity.getId() != null) {
            dao.delete(entity);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> entityClass(T entity) {
        return (Class<T>) entity.getClass();
    }

    private static Property propertyOf(Class<?> c, String name) {
        AbstractDao<?, ?> dao = daoSession.getDao(c);
        for (Property p : dao.getProperties()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        throw new IllegalArgumentException(c.getSimpleName() + " has no " + name + " among "
                + Arrays.toString(dao.getAllColumns()));
    }
}
