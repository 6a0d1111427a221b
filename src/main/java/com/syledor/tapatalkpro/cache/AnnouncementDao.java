/*
 * Stores pairs of forum id and topic id in the ANNOUNCEMENT SQLite table through greenDAO, with a
 * long primary key. insertRecord writes one pair, and getTopicIdsByFid returns every topic id
 * stored for one forum. The remaining overrides map entity fields to statement bind positions 1 to
 * 3 and to cursor columns offset to offset+2. The Properties ordinals, bindValues and both
 * readEntity methods must therefore keep the same column order.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.util.StringUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDao extends AbstractDao<AnnouncementEntity, Long> {

   public static final String TABLENAME = "ANNOUNCEMENT";

   public static class Properties {
      /**
       * Ordinal 0 ties the primary key to bind position 1 and cursor column offset+0.
       */
      public final static Property Id = new Property(0, Long.class, "id", true, "_id");
      public final static Property Fid = new Property(1, String.class, "fid", false, "FID");
      public final static Property TopicId = new Property(2, String.class, "topicId", false, "TOPIC_ID");
   }

   public AnnouncementDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }


   /**
    * The entity has no id, so its key is left unbound, and updateKeyAfterInsert stores the
    * returned row id on it.
    */
   public void insertRecord(String fid, String topicId) {
      AnnouncementEntity entity = new AnnouncementEntity();
      entity.setFid(fid);
      entity.setTopicId(topicId);
      this.insertOrReplace(entity);
   }


   /**
    * Returns an empty list rather than null when no row matches.
    */
   public ArrayList<String> getTopicIdsByFid(String fid) {
      List<AnnouncementEntity> list = this.queryBuilder().where(Properties.Fid.eq(fid)).list();
      ArrayList<String> ids = new ArrayList<>();
      if (!StringUtils.isEmptyCollection(list)) {
         for (AnnouncementEntity item : list) {
            ids.add(item.getTopicId());
         }
      }
      return ids;
   }

   /** Drops the underlying database table. */
   public static void dropTable(SQLiteDatabase db, boolean ifExists) {
      // Example: ifExists true yields DROP TABLE IF EXISTS "ANNOUNCEMENT".
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANNOUNCEMENT\"";
      db.execSQL(sql);
   }

   /** @inheritdoc */
   @Override
   protected void bindValues(SQLiteStatement stmt, AnnouncementEntity entity) {
      // Clearing first matters because null fields skip their bind; without it, a reused statement
      // would keep the previous entity's value at that position.
      stmt.clearBindings();
 
      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id);
      }
 
      String fid = entity.getFid();
      if (fid != null) {
         stmt.bindString(2, fid);
      }
 
      String topicId = entity.getTopicId();
      if (topicId != null) {
         stmt.bindString(3, topicId);
      }
   }

   /** @inheritdoc */
   @Override
   public Long getKey(AnnouncementEntity entity) {
      return entity != null? entity.getId() : null;
   }    

   /** @inheritdoc */
   @Override    
   protected boolean isEntityUpdateable() {
      return true;
   }
    
   /** @inheritdoc */
   @Override
   public AnnouncementEntity readEntity(Cursor cursor, int offset) {
      // Columns are read relative to offset, so this also works when the entity's columns start
      // later in a wider row; a NULL column becomes a null field.
      return new AnnouncementEntity(
          cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
          cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fid
          cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // topicId
     );
   }
     
   /** @inheritdoc */
   @Override
   public void readEntity(Cursor cursor, AnnouncementEntity entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
      entity.setFid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1)); // fid
      entity.setTopicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // topicId
   }

   /** @inheritdoc */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
   }

   /** @inheritdoc */
   @Override
   protected Long updateKeyAfterInsert(AnnouncementEntity entity, long rowId) {
      // Copying the insert's row id into the entity lets later updates and deletes find the same
      // row.
      entity.setId(rowId);
      return rowId;
   }


}
