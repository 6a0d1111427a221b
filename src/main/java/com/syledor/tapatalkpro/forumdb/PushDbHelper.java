/*
 * Keeps pending push records in a SQLite file, one row per record. Each row holds a type, forum
 * id, post id, count and a Java-serialized list of extra content. Rows are read back per forum id.
 * They are deleted by type and forum, or by type, forum and post when a post id is present. Any
 * version upgrade drops the table and recreates it empty, so stored pushes are lost.
 */
package com.syledor.tapatalkpro.forumdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkpro.bean.PushDataBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class PushDbHelper extends SQLiteOpenHelper{
	
	private static final String PUSH_DB_FILENAME = "push.db";
	
	/**
	 * Raising this makes onUpgrade drop and rebuild push_table.
	 */
	private static final int version = 1;
	
	public PushDbHelper(Context context) {
		super(context, PUSH_DB_FILENAME, null, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create new push_table 
		db.execSQL("CREATE TABLE IF NOT EXISTS push_table (" +
				   		 "id INTEGER PRIMARY KEY," +
				   		 "type VARCHAR," +
				   		 "fid VARCHAR," +
						 "pid VARCHAR," +
                         " count INTEGER," +
				   		 " extra BLOB" +
				   		 ");");
	}
	
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop the old one
		db.execSQL("DROP TABLE IF EXISTS push_table");
		// create new push_table 
		db.execSQL("CREATE TABLE IF NOT EXISTS push_table (" +
				   		 "id INTEGER PRIMARY KEY," +
				   		 "type VARCHAR," +
				   		 "fid VARCHAR," +
						 "pid VARCHAR," +
                         " count INTEGER," +
				   		 " extra BLOB" +
				   		 ");");
	}
	
	/**
	 * Returns the rows for the forum id, with each blob deserialized into the bean's push
	 * contents. Errors are printed, and the rows read before the error are returned. The list is
	 * empty when nothing matches.
	 */
	public ArrayList<PushDataBean> loadPushes(String fid) {
		SQLiteDatabase db = null;
		Cursor cs = null;
		ArrayList<PushDataBean> list = new ArrayList<PushDataBean>();
		try {
			 db = this.getReadableDatabase();
			 cs = db.rawQuery("select * from push_table where  fid = ? ", new String[]{fid});
			 while(cs.moveToNext()) {
				 PushDataBean bean = new PushDataBean();
				 bean.setId(cs.getInt(cs.getColumnIndex("id")));
				 bean.setType(cs.getString(cs.getColumnIndex("type")));
				 bean.setFid(cs.getString(cs.getColumnIndex("fid")));
				 bean.setPid(cs.getString(cs.getColumnIndex("pid")));
                 bean.setCount(cs.getInt(cs.getColumnIndex("count")));
				 byte[] push = cs.getBlob(cs.getColumnIndex("extra"));
				
				 Object o = new Object();
				 ByteArrayInputStream bais = new ByteArrayInputStream(push);
				 try { 
					    ObjectInputStream ois = new ObjectInputStream(bais);
						o = ois.readObject();
						ois.close();
					} catch (Exception e) { 
						e.printStackTrace(); 
					}
				 bean.setPushContents((ArrayList) o);
				 list.add(bean);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor and the database are both closed here, so each call opens the database
			// again.
			if (cs != null) {
				cs.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	public void deletePush(PushDataBean data) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Without a post id, every push of that type for the forum is deleted; with one, only
			// that post's rows are.
			if(StringUtils.isEmpty(data.getPid())) {
				db.delete("push_table", " type=? and fid = ? ", new String[]{data.getType(), data.getFid()});
			} else {
				db.delete("push_table", " type=? and fid = ? and pid = ?", new String[]{data.getType(), data.getFid(), data.getPid()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
