/*
 * Stores one customized tab list per forum id as a Java-serialized blob in taborder_table.
 * saveTabOrder first reads any existing row for the forum. It inserts when no row was found or the
 * stored list was empty, and updates the row otherwise. The database name, factory and version
 * come from the caller. Upgrading from version 1 to 2 empties the table.
 */
package com.syledor.tapatalkpro.forumdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkpro.activity.forum.tab.CustomizationTabBean;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class TabOrderDbHelper extends SQLiteOpenHelper{
	
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 deletes rows; any other upgrade keeps the data and makes sure
		// the table exists.
		if(oldVersion == 1 && newVersion == 2){
			db.execSQL("DELETE FROM 'taborder_table'");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS taborder_table (" +
		   		 "fid INTEGER PRIMARY KEY," +
		   		 "extra BLOB" +
		   		 ");");
	}
	
	public TabOrderDbHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int i) {
		super(context, name, factory, i);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create taborder_table
		db.execSQL("CREATE TABLE IF NOT EXISTS taborder_table (" +
				   		 "fid INTEGER PRIMARY KEY," +
				   		 "extra BLOB" +
				   		 ");");
	}
	
	public void saveTabOrder(String fid, ArrayList<CustomizationTabBean> list) {
		SQLiteDatabase db = null;
		ArrayList<CustomizationTabBean> existList = new ArrayList<CustomizationTabBean>();
		Cursor cs = null;
		try {
			db = this.getReadableDatabase();
			cs = db.rawQuery("select * from taborder_table where  fid = ? ", new String[]{fid});
			// Acts as an if: with at least one match, the first row is read and the loop breaks at
			// once.
			while(cs.getCount() > 0){
				cs.moveToFirst();
				byte[] push = cs.getBlob(cs
				.getColumnIndex("extra"));
				
				Object o = new Object();
				ByteArrayInputStream bais = new ByteArrayInputStream(push);
				try { 
					ObjectInputStream ois = new ObjectInputStream(bais);
					o = ois.readObject();
					ois.close();
				} catch (Exception e) { 
					e.printStackTrace(); 
				}
				// If readObject failed, o is a plain Object and this cast throws. The outer catch
				// then leaves existList as the empty list, so the insert path runs.
				existList = (ArrayList<CustomizationTabBean>) o;
				break;
			}
			cs.close();
			db.close();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cs != null){
				cs.close();
			}
			if(db != null){
				try{
					db.close();
				}catch(Exception e){
				}
			}
		}
		
		// A missing row, an unreadable row or an empty stored list leads here. CONFLICT_REPLACE
		// covers a row with this fid that exists but held an empty list.
		if(existList == null || existList.size() <= 0){
			try{
				db = this.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("fid", fid);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try { 
					// The buffered stream flushes into baos only on close, so toByteArray is read
					// after close.
					ObjectOutputStream objectoutput = new ObjectOutputStream(new BufferedOutputStream(baos));
					objectoutput.writeObject(list); 
					objectoutput.close();
				} catch (IOException e) { 
					e.printStackTrace(); 
				} 
				values.put("extra", baos.toByteArray());
				
				db.insertWithOnConflict("taborder_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				
				db.close();
			}catch(Exception e){
			}finally{
				if(db != null){
					try{
						db.close();
					}catch(Exception e){
					}
				}
			}
		}else{
			try{
				db = this.getWritableDatabase();
				
				String whereClause = "fid = ?";
				String[] whereArgs = new String[]{fid};
				
				ContentValues values = new ContentValues();
				values.put("fid", fid);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try { 
					ObjectOutputStream objectoutput = new ObjectOutputStream(new BufferedOutputStream(baos));
					objectoutput.writeObject(list); 
					objectoutput.close();
				} catch (IOException e) { 
					e.printStackTrace(); 
				} 
				values.put("extra", baos.toByteArray());
				
				// The update is keyed by fid and replaces the stored list with the new one.
				db.update("taborder_table", values, whereClause, whereArgs);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					try{
						db.close();
					}catch(Exception e){
					}
				}
			}
		}
	}
}
