/*
 * Maintains a SQLite full-text search index. Tables are created as FTS3 virtual tables, and rows
 * are inserted with every value stored as text. Search runs an FTS MATCH prefix query, or a LIKE
 * query over the given fields when the search text contains ? or * wildcards. Deletes bind a WHERE
 * clause built from a JSON object by getWhereClause and appendCondition. Opening the database and
 * checking or dropping tables come from BaseDbHandler.
 */
package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDbHandler extends BaseDbHandler {
    public SearchDbHandler(Context context) {
        super(context, FileManager.getExternalRepositoryPath() + "ZizeraV2SearchIndexSqlite.db", 2);
    }

    public SearchDbHandler(Context context, String dbLocation) {
        super(context, dbLocation , 2);
    }

    public void create(String tableName,JSONObject schema) {
        try {
            // Creation is skipped when the table already exists, and any failure is only logged,
            // so callers get no signal.
            if(!isTableExist(tableName)) {

                //CREATE VIRTUAL TABLE table1 USING fts3(a, b, c);
                SQLiteDatabase database = getWritableDatabase();
                String createTableSchema = generateRawCreateVirtualQuery(tableName,schema);
                Logger.log("Create table query::" + createTableSchema);
                database.execSQL(createTableSchema);
            }
        } catch (Exception e) {
            Logger.log("create:Exception:"+e);
        }
    }

    public long insert(String table_name, JSONObject data){
        try {
            SQLiteDatabase database=getWritableDatabase();
            ContentValues contentValues = getContentValuesFromJson(data);
            // An empty JSON object yields no values and returns INDEX_NOT_DEFINED without
            // inserting; SQLiteDatabase.insert itself returns the new row id, or -1 on error.
            if (contentValues.size() > 0) {
                return database.insert(table_name, null, contentValues);
            }
        } catch (Exception exp) {
            Logger.error(exp);
        }
        return ConstantsCollection.INDEX_NOT_DEFINED;
    }
    public JSONArray query(String table,String query,String fields[]) {

        String data[]=null;
        boolean isFTSConied=true;
        String q = query;
        // ? becomes the single-character wildcard _ and * becomes %, and either one moves the
        // search from MATCH to the LIKE path.
        if (q.contains("?")) {
            q = q.replaceAll("\\?", "_");
            isFTSConied = false;

        }
        if (q.contains("*")) {
            q = q.replaceAll("\\*", "%");
            isFTSConied = false;

        }
        Logger.log("doOfflineSearch query:"+q+" , fts query possible ? "+isFTSConied);

        StringBuilder selection = new StringBuilder();
        // MATCH path: with fields [title, body] and query app this gives notes.title MATCH ? with
        // argument app*, a prefix search on the first field only; with no fields the whole table
        // is matched.
        if (isFTSConied) {
            data = new String[1];
            selection.append(table);
            if (fields != null && fields.length > 0) {
                selection.append(".");
                selection.append(fields[0]);
            }
            selection.append(" ").append("MATCH").append(" ").append("?");
            data[0] = q.concat("*");

        } else {
            // The LIKE path needs a non-null fields array. With query a?p and fields [title, body]
            // the selection is title LIKE ?  OR  body LIKE ? with both arguments a_p%, a prefix
            // match on any field.
            data = new String[fields.length];
            for (int i = 0; i < fields.length; i++) {
                selection.append(fields[i]).append(" ").append("LIKE").append(" ").append
                        ("?");
                if (i < fields.length - 1) {
                    selection.append(" ").append(" OR ").append(" ");
                }
                data[i] = q.concat("%");
            }
        }
        Logger.log("Selection query = "+selection);
        for (String val:data) {
            Logger.log("Selection arguments = "+val);
        }
        SQLiteQueryBuilder sQueryBuilder = new SQLiteQueryBuilder();
        sQueryBuilder.setTables(table);

        // close the cursor even when the query fails
        Cursor cursor = null;
        try {
            // A null column list returns every column of the table.
            cursor = sQueryBuilder.query(getReadableDatabase(), null, selection.toString(), data, null, null, null);
            JSONArray jsonArray = new JSONArray();
            if (cursor.moveToFirst()) {
                Logger.log("Results are available");
                String[] cols = cursor.getColumnNames();
                do {
                    JSONObject object = new JSONObject();
                    for(int i = 0; i < cols.length; i++) {
                        Object val = null;
                        // BLOB columns fall through the switch with val still null, so, like SQL
                        // NULLs, they are left out of the row object.
                        switch (cursor.getType(i)){
                            case Cursor.FIELD_TYPE_NULL:
                                val = null;
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                val = cursor.getInt(i);
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                val = cursor.getString(i);
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                val = cursor.getDouble(i);
                                break;
                        }
                        Logger.log(" val = "+val);
                        if (val != null) {
                            try {
                                object.put(cols[i], val);
                                Logger.log(" Adding into result = "+object);
                            } catch (JSONException ex) {
                                Logger.error(ex);
                            }
                        }
                    }
                    jsonArray.put(object);
                } while (cursor.moveToNext());
                Logger.log("Number of result "+jsonArray.length());
                Logger.log("Returning result "+jsonArray);
                return jsonArray;
            }
            Logger.log("Results are not available");
            // No rows gives an empty array, while any exception gives null, so callers can tell
            // the two apart.
            return jsonArray;
        } catch(Exception ex) {
            Logger.error(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    private String generateRawCreateVirtualQuery(String tableName ,JSONObject schema) {

        StringBuilder query = new StringBuilder();
        // Only schema keys become columns, in JSONObject iteration order; their values are read
        // but not used. For keys title and body this yields CREATE VIRTUAL TABLE notes USING fts3
        // (title , body );
        query.append("CREATE VIRTUAL TABLE ").append(tableName).append(" USING fts3 ").append("(");
        Iterator<String> keys = schema.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                schema.get(key);
                query.append(key);
                query.append(" ");
                if (keys.hasNext()) {
                    query.append(",").append(" ");
                }
            } catch (JSONException e) {
                Logger.log("Invalid json format" + e);
            }
        }
        query.append(")").append(";");
        return query.toString();
    }

    public long remove(String table_name, JSONObject where){
        try {
            SQLiteDatabase database=getWritableDatabase();
            List<String> whereArgs = new ArrayList<String>();
            String whereClause=getWhereClause(where, whereArgs);
            Logger.log("whereClause ==> "+whereClause);
            // An empty argument list is passed as null. The call returns the number of deleted
            // rows, and any exception returns INDEX_NOT_DEFINED instead.
            return database.delete(table_name, whereClause,
                    whereArgs.isEmpty() ? null : whereArgs.toArray(new String[whereArgs.size()]));

        }catch (Exception exp){

        }

        return ConstantsCollection.INDEX_NOT_DEFINED;
    }

    public void delete(String table_name)
    {
        deleteTable(table_name);

    }

    @Override
    protected ContentValues getContentValuesFromJson(JSONObject data) {
        ContentValues values = new ContentValues();
        Iterator<String> keys = data.keys();
        while(keys.hasNext()) {
            String key  = keys.next();
            try {
                Object val = data.get(key);
                if (val != null) {
                    String valString=null;
                    // Only values whose class is exactly Date go through DateUtils; if that fails,
                    // the key is stored with a null value. Everything else, including
                    // JSONObject.NULL, is stored via toString, so a JSON null becomes the text
                    // null.
                    if (val.getClass().equals(Date.class)) {
                        try {
                            valString = DateUtils.DateToValue((Date) val);
                        } catch (ParseException e) {
                            Logger.error(e);
                        }
                    } else {
                        valString=val.toString();
                    }
                    values.put(key, valString);
                }
            } catch(JSONException e) {
                Logger.log("Exception thrown for parsing json::" + e);
            }

        }
        return values;
    }

    private void appendCondition(StringBuilder sb, List<String> args, String key, Object value) {
        // The key is quoted as an identifier with inner quotes doubled, so a key a"b becomes
        // "a""b". Using IS rather than = lets a null value match SQL NULL; other values are bound
        // as their string form.
        sb.append("\"").append(key.replace("\"", "\"\"")).append("\"");
        if (value == null || value == JSONObject.NULL) {
            sb.append(" IS NULL");
        } else {
            sb.append(" IS ?");
            args.add(value.toString());
        }
    }

    private String getWhereClause(JSONObject json, List<String> args)
    {
        Logger.log("SQLDB inside getWhereClause : "+json);
        StringBuilder sb = new StringBuilder();
        if (json!=null) {
            try {
                Object whereObj=null;
                // A where entry takes precedence. Otherwise an id or ID key becomes a one-element
                // array whose condition always uses lowercase id as the column.
                if (json.has("where")) {
                    whereObj = json.get("where");
                } else if (json.has("id")||json.has("id".toUpperCase())) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id",json.has("id") ? json.get("id") : json.get("id".toUpperCase()));
                    whereObj = new JSONArray().put(jsonObject);
                }
                Logger.log("SQLDB Inside getWhereClause "+whereObj);
                // All conditions are joined with AND, within and across array elements:
                // {"where":[{"a":1},{"b":null}]} gives "a" IS ? AND "b" IS NULL with args [1].
                // With neither where nor id the result is an empty string; a null json or a
                // JSONException gives null.
                if (whereObj instanceof JSONArray ) {
                    JSONArray array=(JSONArray)whereObj;
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject jObject = array.getJSONObject(i);
                        Iterator<String> keys = jObject.keys();
                        while(keys.hasNext()) {
                            String key  = keys.next();
                            Object value=jObject.get(key);
                            appendCondition(sb, args, key, value);
                            if (keys.hasNext()){
                                sb.append(" AND ");
                            }

                        }
                        if (i < array.length() - 1){
                            sb.append(" AND ");
                        }
                    }
                } else if (whereObj instanceof JSONObject) {
                    JSONObject jObject = (JSONObject)whereObj;
                    Iterator<String> keys = jObject.keys();
                    while(keys.hasNext()) {
                        String key  = keys.next();
                        Object value=jObject.get(key);
                        appendCondition(sb, args, key, value);
                        if (keys.hasNext()){
                            sb.append(" AND ");
                        }
                    }
                }
                return sb.toString();
            }
            catch (JSONException e)
            {
                Logger.error(e);
            }
        }

        return null;
    }

}
