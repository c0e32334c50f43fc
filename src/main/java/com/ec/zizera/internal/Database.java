/*
 * Holds the app's database handlers as lazily created statics: one ZDbHandler, one default
 * SearchDbHandler, one FileAssociationDbHandler, and a cache of SearchDbHandlers keyed by
 * data-model id. Each getter builds its handler with the application context on first use. close
 * and closeDB close a handler and set it to null, so the next getter call builds a fresh one.
 */
package com.ec.zizera.internal;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.FileAssociationDbHandler;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.db.ZDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public class Database {
    /**
     * Search handlers per data-model id, each tied to its own index file. close() does not touch
     * this map.
     */
    static HashMap<String, SearchDbHandler> dbHandlerHashMap = new HashMap<String, SearchDbHandler>();
    private static SearchDbHandler searchDbHandler;
    private static ZDbHandler daoHelper;
    private static FileAssociationDbHandler fileAssociationDbHandler;

    public static void initialize() {
        Logger.log("Calling Database init...." + daoHelper);
        if (daoHelper == null) {
            daoHelper = new ZDbHandler(ZizeraApplication.getContext());
        }
    }

    /**
     * Closes and nulls the three single handlers. The per-data-model handlers in dbHandlerHashMap
     * stay open.
     */
    public static synchronized void close() {
        Logger.log("Calling Database init...." + daoHelper);
        if (daoHelper != null) {
            daoHelper.close();
            daoHelper = null;
        }
        if (searchDbHandler != null) {
            searchDbHandler.close();
            searchDbHandler = null;
        }
        if (fileAssociationDbHandler != null) {
            fileAssociationDbHandler.close();
            fileAssociationDbHandler = null;
        }
    }

    public static synchronized void closeDB(Object handler) {
        // Closes the held handler of the same type as the argument, not the argument itself. An
        // argument of any other type changes nothing.
        if (handler instanceof SearchDbHandler && searchDbHandler != null) {
            searchDbHandler.close();
            searchDbHandler = null;
        } else if (handler instanceof FileAssociationDbHandler && fileAssociationDbHandler != null) {
            fileAssociationDbHandler.close();
            fileAssociationDbHandler = null;
        } else if (handler instanceof ZDbHandler && daoHelper != null) {
            daoHelper.close();
            daoHelper = null;
        }
    }

    public static synchronized ZDbHandler getZDbHandler() {
        // Builds the handler on first use or after a close, and initialize runs under this
        // method's lock.
        initialize();
        return daoHelper;
    }

    public static synchronized SearchDbHandler getSearchDbHandler() {
        if (searchDbHandler == null) {
            searchDbHandler = new SearchDbHandler(ZizeraApplication.getContext());
        }

        return searchDbHandler;
    }


    public static synchronized SearchDbHandler getSearchDbHandler(String appPath, String dataModelId) {
        // Local lookup in the cache. It shadows the static default search handler of the same
        // name.
        SearchDbHandler searchDbHandler = dbHandlerHashMap.get(dataModelId);
        try {
            // Makes sure the data-model folder exists before the index file is opened. Any
            // exception here is swallowed.
            String dirName = Settings.getDataModalPath(appPath, dataModelId);
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
                Logger.log("Directory Created -" + dirName);
            }

        } catch (Exception e) {

        }

        if (searchDbHandler != null) {
            String dbFile = Settings.getDataModalPath(appPath, dataModelId) + "/ZizeraV2SearchIndexSqlite.db";
            // If the index file has vanished from disk, the cached handler is closed and dropped
            // so it gets rebuilt below.
            if (!FileUtils.isExits(dbFile)) {
                dbHandlerHashMap.remove(dataModelId);
                searchDbHandler.close();
                searchDbHandler = null;
            }

        }
        if (searchDbHandler == null) {
            String dbFile = Settings.getDataModalPath(appPath, dataModelId) + "/ZizeraV2SearchIndexSqlite.db";
            searchDbHandler = new SearchDbHandler(ZizeraApplication.getContext(), dbFile);

            // Caches the new handler so later calls with this dataModelId reuse it.
            dbHandlerHashMap.put(dataModelId, searchDbHandler);
        }
        return searchDbHandler;
    }

    public static synchronized FileAssociationDbHandler getFileAssociationDbHandler() {
        if (fileAssociationDbHandler == null) {
            fileAssociationDbHandler = new FileAssociationDbHandler(ZizeraApplication.getContext());
        }
        return fileAssociationDbHandler;
    }
}
