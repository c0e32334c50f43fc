package com.ec.zizera.internal.db;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store for JSON model objects, addressed by table (model) name. Obtained from
 * ModelHandlerFactory for a storage TYPE.
 */
public interface ModelHandler {

    /**
     * SQLDB keeps objects in SQLite tables built from the JSON keys; FILE reads JSON files on disk.
     */
    enum TYPE {
        SQLDB, FILE
    }

    /**
     * Creates the table for the keys of the given object when it does not exist yet.
     */
    long create(String tableName, JSONObject request);

    long insert(String tableName, JSONObject request);

    long updateOrInsertObject(String tableName, JSONObject request);

    /**
     * Returns the matching objects, or null when nothing could be read.
     */
    JSONArray query(String tableName, JSONObject request);

    JSONObject get(String tableName, Object primaryKey);

    long remove(String tableName, JSONObject request);

    /**
     * Deletes the whole table.
     */
    void delete(String tableName);

    /**
     * Location that answered the last query, if the store has one.
     */
    String getResponseFileName();

    String getName(String tableName);

    String getName(String tableName, Object id);

    String getName(String tableName, JSONObject query);

}
