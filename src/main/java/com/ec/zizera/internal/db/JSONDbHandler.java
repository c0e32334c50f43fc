/*
 * Keeps free-form JSON records in SQLite: tables are created from the keys of a sample object, and
 * rows are inserted, updated, queried and removed through request objects. A request may hold
 * "where", either one object or an array of objects whose conditions are all joined with AND, or
 * else an "id" or "ID" key, along with "sort_by", "limit" and "select". Condition values are
 * passed as bound arguments, and getWhereClause and getWhereArgs walk the same request in the same
 * way so that each ? lines up with its argument. Most errors are logged and turned into
 * INDEX_NOT_DEFINED or null.
 */
package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONDbHandler extends BaseDbHandler implements ModelHandler {

	public JSONDbHandler(Context context) {
		super(context, FileManager.getExternalRepositoryPath()+"/ZizeraV2UserDataSqlite.db", 2);
	}

	@Override
	public long create(String tableName, JSONObject request) {
		SQLiteDatabase db = null;
		// Stays INDEX_NOT_DEFINED if building or running the statement throws; 1 means the CREATE
		// ran.
		long err_no = ConstantsCollection.INDEX_NOT_DEFINED;
		try {
			db = getWritableDatabase();
			String sql = generateRawCreateQuery(tableName, request);
			Logger.log("Create table query::" + sql);
			db.execSQL(sql);
			err_no = 1;
		} catch (Exception e) {
			Logger.error(e);
		}
		return err_no;
	}
	
	/**
     * Builds a CREATE TABLE statement from the keys of the given json object,
     * adding an autoincrement id column when no "id" key is present.
     */
    private String generateRawCreateQuery(String _table_name, JSONObject json_query_object) {
        StringBuilder _builder_raw_columns = new StringBuilder();
        _builder_raw_columns.append("CREATE TABLE IF NOT EXISTS ");
        _builder_raw_columns.append(_table_name);
        _builder_raw_columns.append("(") ;
        Iterator<String> _key_iterator = json_query_object.keys();
        String type = null;
        boolean primarykey_defined = false;
        while(_key_iterator.hasNext()) {
        	String key = _key_iterator.next();
        	try {
        		Object value = json_query_object.get(key);
        		// The column type comes from the Java class of the key's value, so only the kind
        		// of value in the sample object matters, not its content.
        		type = getSqliteType(value.getClass());

        		_builder_raw_columns.append(key);
        		_builder_raw_columns.append(" ");
        		_builder_raw_columns.append(type);// eg: VARCHAR(50)
        		// Matched without regard to case, so an "ID" key also becomes the primary key and
        		// no extra id column is added.
        		if(key.equalsIgnoreCase("id")) {

        			_builder_raw_columns.append(" PRIMARY KEY");
        			primarykey_defined = true;
        		}

        		// A separator is added when more keys follow, or when no id has been seen yet
        		// because the id column will be added at the end; {"name":"a"} gives "CREATE TABLE
        		// IF NOT EXISTS t(name <type>, id INTEGER PRIMARY KEY AUTOINCREMENT);".
        		if(_key_iterator.hasNext() || !primarykey_defined){
        			_builder_raw_columns.append(",");
        			_builder_raw_columns.append(" ");
        		}
        	} catch (JSONException e) {
        		// get throws before anything is appended, so a key whose value cannot be read is
        		// left out of the table.
        		Logger.log("Invalid json format" + e);
        	}


        }
        if(!primarykey_defined) {
        	_builder_raw_columns.append("id");
        	_builder_raw_columns.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        _builder_raw_columns.append(")");
        _builder_raw_columns.append(";");

        return _builder_raw_columns.toString();
    }
    


	@Override
	public long insert(String tableName, JSONObject request) {
		SQLiteDatabase sqlDB = null;
		long err_no = ConstantsCollection.INDEX_NOT_DEFINED;
		try {
			sqlDB = getWritableDatabase();
            ContentValues cv = getContentValuesFromJson(request);
            Logger.log("offline Inserting values::" + cv);
            // An empty request inserts nothing and returns INDEX_NOT_DEFINED; otherwise
            // SQLiteDatabase.insert gives the new row id, or -1 on failure.
            if (cv.size() > 0) {
                err_no = sqlDB.insert(tableName, null, cv);
            }
		} catch (Exception e) {
			Logger.error(e);
		}
		return err_no;
	}

	@Override
	public long updateOrInsertObject(String tableName, JSONObject request) {

		SQLiteDatabase db = null;
		long err_no = ConstantsCollection.INDEX_NOT_DEFINED;
		try {
			db = getWritableDatabase();
			ContentValues cv = getContentValuesFromJson(request);
			String whereClause = getWhereClause(request);
			String[] whereArgs = getWhereArgs(request);
			Logger.log("whereClause ==> " + whereClause + " , valies : " + cv);
			try {
				// With no where clause this returns -1 at once, so a request without conditions is
				// inserted instead of updating every row; otherwise it returns the number of rows
				// updated.
				err_no = (whereClause == null || whereClause.length() == 0) ? -1 : db.update(tableName, cv, whereClause, whereArgs);
			} catch (Exception ee) {
				Logger.error(ee);
				err_no = -1;
			}
			// When no row matched or the update failed, the request is inserted instead, which
			// makes this an update-or-insert.
			if (err_no <= 0) {
				Logger.log("SQLDB  inserting data inside " + tableName + " as " + request);
				err_no = insert(tableName, request);
				Logger.log("SQLDB  number of rows where less to inserting values in db " + cv + " , num_of_rows = "
						+ err_no);
			}
			Logger.log("SQLDB number of rows " + err_no);
			// The result is an updated-row count on the update path but a row id on the insert
			// path, so callers can only rely on it being positive for success.
			return err_no;
		} catch (Exception e) {
			Logger.error(e);
		}
		return ConstantsCollection.INDEX_NOT_DEFINED;
	
	}

	@Override
	public JSONArray query(String tableName, JSONObject request) {
		// This call is outside the try, so a failure to open the database reaches the caller.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		JSONArray array = new JSONArray();
		// A null request gives a null clause, which queries every row.
		String where = getWhereClause(request);
		String[] whereArgs = getWhereArgs(request);
		Logger.log("whereClause ==> " + where);
		String order_by = getOrderBy(request);
		String limit = getLimit(request);
		String[] select = getSelect(request);
		try {
			// A null select fetches every column, and order_by and limit are passed to SQLite
			// exactly as given.
			cursor = db.query(tableName, select, where, whereArgs, null, null, order_by, limit);
			if (cursor.moveToFirst()) {
				do {
					try {
						// A row that fails to convert is skipped, and the others are still
						// returned.
						array.put(getRow(cursor));
					} catch (JSONException e) {
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return array;
	
	}

	/**
	 * The cursor's current row, each text, integer and REAL column under its name.
	 */
	private JSONObject getRow(Cursor cursor) throws JSONException {
		JSONObject obj = new JSONObject();
		int colncount = cursor.getColumnCount();
		for (int column = 0; column < colncount; column++) {
			// Only text, integer and float columns are copied, so columns holding any other type,
			// such as NULL, are missing from the object.
			if (DBCompat.getType(cursor, column) == Cursor.FIELD_TYPE_STRING) {
				obj.put(cursor.getColumnName(column), cursor.getString(column));
			} else if (DBCompat.getType(cursor, column) == Cursor.FIELD_TYPE_INTEGER) {
				obj.put(cursor.getColumnName(column), cursor.getLong(column));
			}else if(DBCompat.getType(cursor, column) == Cursor.FIELD_TYPE_FLOAT){
				obj.put(cursor.getColumnName(column), cursor.getDouble(column));
			}
		}
		return obj;
	}

	@Override
	public JSONObject get(String tableName, Object primary_Key) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// Looks rows up by a column named "id" and returns only the first match; a null key
			// throws here and is caught, giving null.
			cursor = db.query(tableName, null, "id = ?", new String[] { primary_Key.toString() }, null, null, null, null);
			if (cursor.moveToFirst()) {
				try {
					return getRow(cursor);
				} catch (JSONException e) {
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public long remove(String tableName, JSONObject request) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String whereClause = getWhereClause(request);
			String[] whereArgs = getWhereArgs(request);
			Logger.log("whereClause ==> " + whereClause);
			// A null request gives a null clause, and SQLiteDatabase.delete then removes every row
			// in the table.
			int count = db.delete(tableName, whereClause, whereArgs);
			return count;
		} catch (Exception e) {
		}
		return ConstantsCollection.INDEX_NOT_DEFINED;
	
	}

	private String getWhereClause(JSONObject request) {
		// The argument list is thrown away; only the clause text is wanted.
		return getWhereClause(request, new ArrayList<String>());
	}

	private String[] getWhereArgs(JSONObject request) {
		List<String> whereArgs = new ArrayList<String>();
		// Builds the clause a second time only to collect its arguments; an empty list becomes
		// null, as SQLite expects when there are no placeholders.
		getWhereClause(request, whereArgs);
		return whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]);
	}

	private void appendCondition(StringBuilder whereClause, List<String> whereArgs, String key, Object value) {
		// The key is quoted as an identifier with inner double quotes doubled, so a key cannot
		// close the quotes and add its own SQL.
		whereClause.append("\"").append(key.replace("\"", "\"\"")).append("\"");
		// A null or JSON null value adds no argument; {"status":null,"type":"a"} gives "status" IS
		// NULL AND "type" IS ? with args ["a"].
		if (value == null || value == JSONObject.NULL) {
			whereClause.append(" IS NULL");
			return;
		}
		// IS is used instead of = so that the comparison with a bound value behaves the same way
		// as the NULL case.
		whereClause.append(" IS ?");
		whereArgs.add(toWhereArg(value));
	}

	private String toWhereArg(Object value) {
		if (value instanceof Boolean) {
			// Booleans become "1" or "0", so that they compare with booleans stored as integers.
			return ((Boolean) value) ? "1" : "0";
		}
		String text = value.toString();
		// One matching pair of surrounding quotes is removed, so "'abc'" gives abc; the length
		// check keeps a lone quote character as it is.
		if (text.length() >= 2) {
			char first = text.charAt(0);
			if ((first == '\'' || first == '"') && text.charAt(text.length() - 1) == first) {
				return text.substring(1, text.length() - 1);
			}
		}
		return text;
	}

	private String getWhereClause(JSONObject request, List<String> whereArgs) {
		StringBuilder whereClause = new StringBuilder();
		Logger.log("SQLDB inside getWhereClause : " + request);
		if (request != null) {
			try {
				Object object = null;
				// "where" takes precedence; otherwise the id, with lowercase "id" preferred over
				// "ID", is wrapped in a one-element array so it takes the same path as an array
				// condition.
				if (request.has("where")) {
					object = request.get("where");
				} else if (request.has("id") || request.has("id".toUpperCase())) {
					JSONObject whereObj = new JSONObject();
					whereObj.put("id", request.has("id") ? request.get("id") : request.get("id".toUpperCase()));
					JSONArray jarray = new JSONArray();
					jarray.put(whereObj);
					object = jarray;
				}
				Logger.log("SQLDB Inside getWhereClause " + object);
				// Every condition in every element is joined with AND, so [{"a":1},{"b":2}] gives
				// "a" IS ? AND "b" IS ? with args ["1","2"].
				if (object instanceof JSONArray) {
					JSONArray whereJson = (JSONArray) object;
					for (int tmp = 0; tmp < whereJson.length(); tmp++) {
						JSONObject whereJsonObj = whereJson.getJSONObject(tmp);
						Iterator<String> _key_iterator = whereJsonObj.keys();
						while (_key_iterator.hasNext()) {
							String key = _key_iterator.next();
							Object value = whereJsonObj.get(key);
							// values are passed as bound arguments
							appendCondition(whereClause, whereArgs, key, value);
							if (_key_iterator.hasNext()) {
								whereClause.append(" AND ");
							}
						}
						if (tmp < whereJson.length() - 1) {
							whereClause.append(" AND ");
						}
					}
				} else if (object instanceof JSONObject) {
					JSONObject whereJsonObj = (JSONObject) object;
					Iterator<String> _key_iterator = whereJsonObj.keys();
					while (_key_iterator.hasNext()) {
						String key = _key_iterator.next();
						Object value = whereJsonObj.get(key);
						// values are passed as bound arguments
						appendCondition(whereClause, whereArgs, key, value);
						if (_key_iterator.hasNext()) {
							whereClause.append(" AND ");
						}
					}
				}
			} catch (JSONException e) {
				Logger.error(e);
				// On malformed JSON, such as an array element that is not an object, the clause is
				// null.
				return null;
			}
		} else {
			return null;
		}
		return whereClause.toString();
	}

	private String getOrderBy(JSONObject request) {
		if (request != null) {
			try {
				// A missing key throws and gives null, so there is no ordering; a numeric value is
				// turned into its text.
				return request.getString("sort_by");
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	private String getLimit(JSONObject request) {
		if (request != null) {
			try {
				// Passed straight to SQLite's LIMIT, so a value like "10" or "5,10" is used as
				// written.
				return request.getString("limit");
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	private String[] getSelect(JSONObject request) {
		if (request != null) {
			try {
				// "select" is a single comma-separated string of column names.
				String[] select = request.getString("select").split(",");
				for (int tmp = 0; tmp < select.length; tmp++) {
					select[tmp].trim();
				}
				return select;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public void delete(String name) {
		// Drops the whole table through BaseDbHandler, not single rows.
		deleteTable(name);
		
	}

	@Override
	public String getResponseFileName() {
		
		return null;
	}

	@Override
	public String getName(String name) {
		// Table names are used exactly as given, and the overloads that take an argument ignore
		// it.
		return name;
	}

	@Override
	public String getName(String name, Object arg) {
		return name;
	}

	@Override
	public String getName(String name, JSONObject arg) {
		return name;
	}
}
