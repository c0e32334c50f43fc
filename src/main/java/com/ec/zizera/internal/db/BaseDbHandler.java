package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base helper for the application's SQLite databases.
 */
public abstract class BaseDbHandler extends SQLiteOpenHelper{
	
	/**
	 * Constructor to handle database process
	 * @param context - Context for the database
	 * @param databaseName - Database Name
	 * @param databaseVersion - Database version
	 */
	public BaseDbHandler(Context context, String databaseName, int databaseVersion) {
		// A null cursor factory makes the helper use the platform's default cursors. The file is
		// opened only when getWritableDatabase or getReadableDatabase is first called.
		super(context, databaseName, null, databaseVersion);
	}
	
	/**
	 * Method to get Sqlite equivalent Type for Java Type
	 */
	public static String getSqliteType(Class<?> type) {
		// Types not matched below, such as Boolean or Float, fall back to plain "TEXT", which has
		// no leading space, unlike SQLITE_TEXT.
		String dataType = "TEXT";
		
		if(type.equals(String.class)) {
			dataType = ConstantsCollection.SQLITE_TEXT;
		} else if (type.equals(Integer.class)
				|| type.equals(Long.class) || type.equals(Number.class) 
				|| type.equals(Date.class)) {
			
			// Date maps to INTEGER, so a Date column is typed as a number rather than as text.
			dataType = ConstantsCollection.SQLITE_INTEGER;
		} else if (type.equals(Double.class)) {
			dataType = ConstantsCollection.SQLITE_DOUBLE;
		}
		
		return dataType;			
	}
	
	/**
	 * This method closes the database
	 * @param db database object
	 */
	protected void closeDB(SQLiteDatabase db) {
		try {
			// A null database is accepted. A failure while closing is only logged, never thrown.
			if(db!=null) {
				db.close();
			}
		} catch(Exception e) {
			Logger.error(e);
		}
	}
	
	
	/**
	 * To delete the specified table
	 * @param tblName - Table Name
	 */
	public void deleteTable(String tblName) {
		SQLiteDatabase dbase = this.getWritableDatabase();
		
		String dropTable =  "DROP TABLE IF EXISTS "+tblName ;
		dbase.execSQL(dropTable);
		
		Logger.log("Deleting table "+tblName);
	}	
	
	/**
	 * To get Values for database insert
	 * @param jobject - Input JSON Object
	 */
	protected ContentValues getContentValuesFromJson(JSONObject jobject) {
		// Every value is put as a String, so numbers and booleans reach the table in their text
		// form.
		ContentValues values = new ContentValues();
		
		// Gathering all the parameters present in JSON Object
		Iterator<?> it = jobject.keys();
		
		// Looping to get Keys
		while(it.hasNext()) {
			// A key whose value cannot be read is logged and skipped, and the remaining keys are
			// still copied.
			String key = (String)it.next();
			
			try {
				Object obj = jobject.get(key);
				
				if(obj != null) {
					String value = null;
					if(obj.getClass().equals(Date.class)) {
						try {
							// If the Date cannot be converted, value stays null and the key is
							// still put with a null value.
							value = DateUtils.DateToValue((Date)obj);
						} catch(ParseException pe) {
							Logger.error(pe);
						}
					} 
					else {
						value = obj.toString();
					}					
					values.put(key, value);				
				}	
				
			} catch(JSONException je) {
				Logger.log("Exception thrown for parsing json::"+je);
			} 
		}		
		return values;		
	}

	/**
	 * To check whether the table exists in the database or not
	 * @param tblName
	 * @return true if the table already exists else false
	 */
	protected boolean isTableExist(String tblName) {
	
		Cursor cursor = null;
		SQLiteDatabase dbase = this.getReadableDatabase();
		
		boolean result = false; //by default it is assumed that table does not exist 
		
		
		try {
			
			// SQLITE_DISTINCT_TABLE_EXIST ends with "= ", so appending "?" leaves one bound
			// parameter for the table name.
			String query = ConstantsCollection.SQLITE_DISTINCT_TABLE_EXIST+
						   ConstantsCollection.SQLITE_QUESTIONMARK ;
					
			cursor = dbase.rawQuery(query, new String[]{tblName});
			
			// if the cursors returns zero row then we assume that table does not exists
			if(cursor != null &&  cursor.getCount() > 0) {
				// table exists
				result = true;
			} 
			
			// The cursor is closed on both the success path and the failure path.
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			
		} catch (Exception e) {
			// on failure the table is treated as missing
			result = false;
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return result;
		
	}
	
	/**
	 * This method gets called when database needs to be upgraded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * This method gets called when database needs to be created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	
}
