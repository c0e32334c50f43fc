/*
 * Serves read-only lookups of a model from JSON files on disk: query returns an array and get
 * returns one object, while the write methods do no work and only return a status value. Each
 * lookup first tries one exact file whose name is derived from its arguments. If that file does
 * not exist, it scans the model's data directory for file names containing index.json. The path of
 * whichever file answered is kept in responseFileLocation, which getResponseFileName returns.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.JSONFileUtils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileHandler implements ModelHandler {

    /**
     * Passed with the model name to FileManager to choose directories; stays null when the
     * no-argument constructor is used.
     */
    String scope;
    /**
     * Set only by a successful query or get, so after a lookup that returns null it still holds
     * the file of the last successful lookup.
     */
    String responseFileLocation;
    public JSONFileHandler() {
    }
    public JSONFileHandler(String scope) {
        this.scope = scope;
    }

    @Override
    public long create(String table_name, JSONObject schema) {
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public long insert(String table_name, JSONObject data) {
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public long updateOrInsertObject(String table_name, JSONObject data) {
        return ConstantsCollection.UNSUPPORTTED_OPERATION;
    }

    @Override
    public long remove(String table_name, JSONObject where) {
        return -1;
    }

    @Override
    public JSONArray query(String modelName, JSONObject condition) {
        Logger.log("JSON: Calling query("+modelName+","+condition+")");
        // With a JSONObject argument this resolves to the hash-named overload, so the exact file
        // is named after the MD5 of the parsed condition.
        File jsonFile = getJsonFile(modelName,condition);
        if (jsonFile.exists()) {
            try {
                String jsonFromFile = FileUtils.readFile(jsonFile.toString());
                // An empty file, a read failure or text that is not a JSON array all end in null;
                // the directory scan below runs only when the exact file is missing.
                if (jsonFromFile!=null && jsonFromFile.length()>0) {
                    try {
                        JSONArray jsonArray=new JSONArray(jsonFromFile.toString());
                        setResponseFileLocation(jsonFile.toString());
                        return jsonArray;
                    } catch (JSONException e) {
                    }
                }
            } catch (ZFileCorruptedException e) {
            }
        } else {
            File file = new File(FileManager.getDataFileDir(modelName, scope));
            if (file.exists()) {
                // Accepts any name containing index.json, so both hash-named and id-named files of
                // the model are scanned, in the order File.list returns them.
                String[] models = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.contains("index.json");
                    }
                });
                for(String model : models) {
                    Logger.log("JSON: Trying to query file "+model);
                    JSONFileUtils jsonFileUtils = new JSONFileUtils(file.getAbsolutePath()+"/"+model);
                    if (jsonFileUtils.exist()) {
                        try {
                            JSONArray array = jsonFileUtils.query(condition);
                            // The first file yielding a non-empty array wins; a file whose query
                            // throws JSONException is skipped.
                            if (array!=null && array.length()>0) {
                                setResponseFileLocation(jsonFileUtils.getName());
                                return array;
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public JSONObject get(String modelName, Object id) {
        Logger.log("JSON: Calling get("+modelName+","+id+")");
        // Here id is typed Object, so the id overload is used: for id 42 the file is the data
        // directory string followed directly by 42_index.json.
        File jsonFile = getJsonFile(modelName,id);
        if (jsonFile.exists()) {
            Logger.log("Object json file with id exist");
            try {
                String jsonFromFile = FileUtils.readFile(jsonFile.toString());
                JSONObject jsonObject = new JSONObject(jsonFromFile);
                setResponseFileLocation(jsonFile.toString());
                return jsonObject;
            } catch (JSONException e) {

            } catch (ZFileCorruptedException e) {

            }
        } else {
            File file = new File(FileManager.getDataFileDir(modelName, scope));
            if (file.exists()) {
                String[] models = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.contains("index.json");
                    }
                });
                for(String model : models) {
                    Logger.log("JSON: Trying to get query file "+model);
                    JSONFileUtils jsonFileUtils = new JSONFileUtils(file.getAbsolutePath()+"/"+model);
                    if (jsonFileUtils.exist()) {
                        // The first index file that holds an object for this id answers; files
                        // returning null are passed over.
                        JSONObject object = jsonFileUtils.get(id);
                        if(object!=null) {
                            Logger.log("JSON: Calling get("+modelName+","+id+") return result "+object);
                            setResponseFileLocation(jsonFileUtils.getName());
                            return object;
                        }
                    }
                }
            }
        }
        Logger.log("JSON: Calling get("+modelName+","+id+") return result null");
        return null;
    }

    @Override
    public void delete(String table_name) {

    }

    @Override
    public String getName(String table_name, Object id) {
        return getJsonFile(table_name, id).toString();
    }

    @Override
    public String getName(String table_name) {
        // A null literal picks the JSONObject overload, which is more specific than Object, so
        // this name goes through QueryParse rather than the id naming.
        return getJsonFile(table_name, null).toString();
    }

    @Override
    public String getName(String table_name, JSONObject queryString) {
        return getJsonFile(table_name, queryString).toString();
    }

    private File getJsonFile(String tableName, JSONObject condition) {
        QueryParse queryParse = new QueryParse(condition);
        // A condition that parses to no string maps to the model's config path. Otherwise the MD5
        // of the parsed string becomes the file name, appended to the directory string with no
        // separator added.
        if (queryParse.toString() == null) {
            File file = new File(FileManager.getModelConfigPath(tableName, scope));
            Logger.log("hash file::" + file.toString());
            return file;
        } else {
            String fileName = StringUtils.generateMD5String(queryParse.toString());
            File file = new File(FileManager.getDataFileDir(tableName, scope) + fileName + "_" + "index.json");
            Logger.log("hash file::" + file.toString());
            return file;
        }
    }

    private File getJsonFile(String tableName) {
        File file = new File(FileManager.getModelConfigPath(tableName,scope));
        Logger.log("hash file::"+file.toString());
        return file;
    }

    private File getJsonFile(String tableName, Object id) {
        File file = new File(FileManager.getDataFileDir(tableName,scope)+id+"_"+"index.json");
        Logger.log("id file::"+file.toString());
        return file;
    }

    @Override
    public String getResponseFileName() {
        return responseFileLocation;
    }
    private void setResponseFileLocation(String location) {
        this.responseFileLocation = location;
    }
}
