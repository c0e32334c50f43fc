/*
 * Queries a JSON file that holds an array of objects, using Jayway JsonPath. query turns a "where"
 * object into a path expression: an optional from/to slice, then equality tests joined with "&&",
 * or "[*]" when neither is given. It reads the file through FileUtils.readFile, so encrypted
 * content types are decrypted first. It then converts the match to an org.json JSONArray and trims
 * it to an optional limit. get returns the first element whose id equals the given value. Most
 * failures are swallowed and end in a null return.
 */
package com.ec.zizera.util;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read and query JSON from file.
 */
public class JSONFileUtils {

    /** The json file. */
    File jsonFile;

    /** The where. */
    public static final String WHERE = "where";

    /**
     * Instantiates a new jSON file utils.
     * 
     * @param jsonFileName
     *            the json file name
     */
    public JSONFileUtils(final String jsonFileName) {
        // Only the path is stored; the file is neither created nor checked here, and every method
        // checks existence again when it is called.
        jsonFile = new File(jsonFileName);
    }

    /**
     * Query.
     * 
     * @param whereJson
     *            the where json
     * @return the jSON array
     * @throws JSONException
     *             the jSON exception
     */
    @SuppressWarnings("unchecked")
    public JSONArray query(final JSONObject whereJson) throws JSONException {

        // This catch swallows any exception, such as a JsonPath syntax or parse error from a
        // malformed key, so the caller just receives null.
        try {
            if (jsonFile.exists()) {

                String jsonString;
                try {
                    // readFile returns null when the file is missing or unreadable, and it joins
                    // lines without their line breaks, which JSON parsing tolerates.
                    jsonString = FileUtils.readFile(jsonFile.toString());

                    if (jsonString != null && jsonString.length() > 0) {

                        // With no where object, the whole file is parsed as an array. If the file
                        // holds an object instead, the JSONException is logged and the method
                        // falls through to return null.
                        if (whereJson == null) {
                            try {
                                // The file is read a second time here rather than reusing
                                // jsonString.
                                return new JSONArray(FileUtils.readFile(jsonFile.getAbsolutePath()));
                            } catch (JSONException e1) {
                                Logger.error(e1);
                            }

                        } else {

                            List<String> filters = getFilters(whereJson);
                            Logger.log("filters==>" + filters);

                            StringBuilder filter = new StringBuilder();
                            filter.append("$");
                            Object results = null;
                            String startIndex = null;
                            String endIndex = null;
                            String limit = null;

                            // Each key is optional: JSONObject.get throws JSONException for an
                            // absent key, so the value stays null. Numbers and strings both end up
                            // as text through toString.
                            try {
                                startIndex = whereJson.get("from").toString();
                            } catch (JSONException ext) {
                            }
                            try {
                                endIndex = whereJson.get("to").toString();
                            } catch (JSONException ext) {
                            }
                            try {
                                limit = whereJson.get("limit").toString();
                            } catch (JSONException ext) {
                            }

                            // For example, from 2 and to 5 give "$[2:5]", only from 2 gives
                            // "$[2:]", and only to 5 gives "$[:5]".
                            if (startIndex != null && endIndex != null) {
                                filter.append("[" + startIndex + ":" + endIndex + "]");
                            } else if (startIndex != null) {
                                filter.append("[" + startIndex + ":" + "]");
                            } else if (endIndex != null) {
                                filter.append("[" + ":" + endIndex + "]");
                            }

                            // The filters follow any slice, e.g. "$[2:5][?(@.a==1)&&(@.b=='x')]".
                            // The "]" is closed only after the last filter. With neither filters
                            // nor a slice, "[*]" selects every element; a slice alone is used as
                            // it is.
                            Iterator iterator = filters.iterator();
                            if (iterator.hasNext()) {
                                filter.append("[?");
                                while (iterator.hasNext()) {
                                    filter.append((String) iterator.next());
                                    if (iterator.hasNext()) {
                                        filter.append("&&");
                                    } else {
                                        filter.append("]");
                                    }
                                }
                            } else {
                                if (!filter.toString().contains("[")) {
                                    filter.append("[*]");
                                }
                            }

                            Logger.log("JSON:: Filter==>" + filter.toString());
                            // The string read earlier is parsed, so the file is not read again.
                            // The JsonPath result is turned back into text and re-parsed as an
                            // org.json array. A result that is not an array throws a
                            // JSONException, which is caught below and leads to null.
                            DocumentContext documentContext = JsonPath.parse(jsonString);
                            results = documentContext.read(filter.toString());
                            Logger.log("JSON:: result = > " + results);

                            try {
                                JSONArray resultJsonArray = new JSONArray(
                                        results.toString());

                                // apply the limit to the results
                                if (limit != null) {
                                    // Only the first limitAsInt elements are kept: limit "2" on
                                    // five results keeps indices 0 and 1. A limit larger than the
                                    // result stops at the break, and zero or a negative limit
                                    // yields an empty array. A non-numeric limit is ignored, and
                                    // the full result is returned.
                                    try {
                                        JSONArray resultJsonArray2 = new JSONArray();
                                        int limitAsInt = Integer.parseInt(limit
                                                .trim());
                                        Logger.log("limitAsInt =>"
                                                + limitAsInt);
                                        for (int i = 0; i < limitAsInt; i++) {
                                            if (i < resultJsonArray.length()) {
                                                resultJsonArray2
                                                        .put(resultJsonArray
                                                                .get(i));
                                            } else {
                                                break;
                                            }
                                        }

                                        Logger.log("limitJsonArray =>"
                                                + resultJsonArray2);
                                        resultJsonArray = resultJsonArray2;
                                    } catch (NumberFormatException nfe) {
                                    }

                                }
                                return resultJsonArray;

                            } catch (JSONException ex) {
                            }
                        }
                    }
                } catch (ZFileCorruptedException e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Gets the document.
     * 
     * @param id
     *            the id
     * @return the document
     */
    @SuppressWarnings("unchecked")
    public JSONObject get(final Object id) {

        // Null is returned when the file is missing, unreadable or empty, when it is reported
        // corrupted, or when nothing matches, because getJSONObject(0) on an empty array throws a
        // JSONException that is caught.
        if (jsonFile.exists()) {
            try {
                String jsonString = FileUtils.readFile(jsonFile.toString());

                if (jsonString != null && jsonString.length() > 0) {

                    Object results = null;
                    // A number id is inserted as it is, e.g. 7 gives "$[?(@.id==7)]"; a string
                    // id is quoted, e.g. "$[?(@.id=='p7')]".
                    String filter = "$[?(@.id==" + (id instanceof String ? "'" + escapeLiteral((String) id) + "'" : id) + ")]";
                    Logger.log("filter::::" + filter);
                    DocumentContext documentContext = JsonPath.parse(jsonString);
                    results = documentContext.read(filter);
                    Logger.log("results =>" + results);
                    try {
                        JSONArray resultJsonArray = new JSONArray(
                                results.toString());
                        // When several elements share the id, only the first match in file order
                        // is returned.
                        JSONObject result = resultJsonArray.getJSONObject(0);
                        return result;
                    } catch (JSONException ex) {
                    }
                }
            } catch (ZFileCorruptedException e) {
            }
        }
        return null;
    }

    /**
     * Gets the filters.
     * 
     * @param whereObj
     *            the where obj
     * @return the filters
     */
    @SuppressWarnings("unchecked")
    private List<String> getFilters(final JSONObject whereObj) {
        // The "where" value may be an array of objects or a single object, and each key/value pair
        // in it becomes one test. Any other type, or a missing key, gives an empty list, so query
        // then matches everything. A JSONException midway keeps the tests collected up to that
        // point.
        List<String> filters = new ArrayList<String>();
        if (whereObj != null) {
            try {
                Object qoslObj = whereObj.get(WHERE);
                if (qoslObj instanceof JSONArray) {
                    JSONArray qoslArray = (JSONArray) qoslObj;
                    for (int i = 0; i < qoslArray.length(); i++) {
                        JSONObject searchObj = qoslArray.getJSONObject(i);

                        Iterator<String> searchIter = searchObj.keys();
                        while (searchIter.hasNext()) {
                            String searchKey = searchIter.next();
                            // Each key becomes one equality test; string values are quoted.
                            // For example, [{"a":1},{"b":"x"}] gives "(@.a==1)" and "(@.b=='x')".
                            Object value = searchObj.get(searchKey);
                            String filter = String.format(value instanceof String ? "(@.%s=='%s')" : "(@.%s==%s)",
                                    searchKey, value instanceof String ? escapeLiteral((String) value) : value);
                            filters.add(filter);
                        }
                    }
                } else if (qoslObj instanceof JSONObject) {
                    // In object form, {"a":1,"b":"x"} gives "(@.a==1)" and "(@.b=='x')", in the
                    // key order that keys() returns.
                    Iterator<String> searchIter = ((JSONObject) qoslObj)
                            .keys();
                    while (searchIter.hasNext()) {
                        String searchKey = searchIter.next();
                        Object value = ((JSONObject) qoslObj).get(searchKey);
                        String filter = String.format(value instanceof String ? "(@.%s=='%s')" : "(@.%s==%s)",
                                searchKey, value instanceof String ? escapeLiteral((String) value) : value);
                        filters.add(filter);
                    }
                }
            } catch (JSONException e) {
            }
        }
        return filters;
    }

    /**
     * Escapes a value for use inside a quoted filter literal.
     */
    private static String escapeLiteral(final String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again: it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Removes the JSON file.
     * 
     * @param whereObj
     *            the where
     * @return always 1
     */
    public long remove(final JSONObject whereObj) {
        // The whereObj argument is not used, and the whole file is deleted. The result is 1
        // whether or not the file existed or the delete succeeded.
        if (jsonFile.exists()) {
            jsonFile.delete();
        }
        return 1;
    }

    /**
     * Gets the name of JSONfile.
     * 
     * @return the name
     */
    public String getName() {
        // This returns the full path as it was passed to the constructor, not just the file name.
        return jsonFile.toString();
    }

    public boolean exist() {
        return jsonFile.exists();
    }
}
