/*
 * Turns a JSON query object supplied by a consumer into a URL query string. The constructor parses
 * once: each recognised key (scope, where, select, from, to, limit, sort_by or sortBy) becomes a
 * ready-made "name=value" fragment held in its own field. toString later joins whichever fragments
 * are non-null with "&" in a fixed order. The where and select values take more work and are built
 * by helpers that read the stored query object, so they must run only after parse has set it. A
 * JSONException stops parsing at that point but keeps the fragments already built.
 */
package com.ec.zizera.internal.data;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.URLUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryParse {
    public static final String QUERY_WHERE ="where";
    public static final String QUERY_SCOPE = "scope";
    public static final String QUERY_SElECT = "select";
    public static final String QUERY_FROM = "from";
    public static final String QUERY_TO = "to";
    public static final String QUERY_LIMIT = "limit";
    public static final String QUERY_SORTBY = "sortBy";
    /**
     * Both spellings of the sort key are accepted, and both produce the same "sort_by=" fragment.
     */
    public static final String QUERY_SORT_BY = "sort_by";

    /**
     * Kept so the where and select helpers can read the raw values; stays null when the
     * constructor received null.
     */
    private JSONObject mQuery;

    /**
     * Query parameters -- formatted from the json object passed by the consumer
     */
    private String scope = null;

    /**
     * Already prefixed with "where=", and may hold several "&where=" parts, one per condition.
     */
    private String where = null;

    private String select = null;

    private String from = null;
    private String to = null;
    private String limit = null;
    private String sortBy = null;

    /**
     * A null query leaves every fragment null, so toString then returns null.
     */
    public QueryParse(JSONObject query){
        parse(query);
    }

    private void parse(JSONObject query) {
        if (query == null) {
            return;
        }
        try {
            // Must be assigned before the helpers below run, because they read from this field
            // rather than from the argument.
            mQuery = query;
            // checking for each query parameter and building the query string
            if (mQuery.has(QUERY_SCOPE)) {
                scope = "_scope=" + mQuery.getString(QUERY_SCOPE);
            }

            if (mQuery.has(QUERY_WHERE)) {
                where = parseWhereClause();
            }

            if (mQuery.has(QUERY_SElECT)) {
                select = parseSelectQuery();
            }

            if (mQuery.has(QUERY_FROM)) {
                from = "from=" + mQuery.getString(QUERY_FROM);
            }

            if (mQuery.has(QUERY_TO)) {
                to = "to=" + mQuery.getString(QUERY_TO);
            }

            if (mQuery.has(QUERY_LIMIT)) {
                limit = "limit=" + mQuery.getString(QUERY_LIMIT);
            }

            // sort_by wins when both spellings are present.
            if (mQuery.has(QUERY_SORT_BY)) {
                sortBy = "sort_by=" + mQuery.getString(QUERY_SORT_BY);
            }else if(mQuery.has(QUERY_SORTBY)){
                sortBy = "sort_by=" + mQuery.getString(QUERY_SORTBY);
            }
        } catch (JSONException e) {
            // Fields filled before the failing key stay set; later keys are skipped.
            Logger.error(e);
        }
    }

    /**
     * Parse the where clause, generating separate where clause for each condition and concatenating them together o/w newly added value for the parameter overrides old ones
     *
     * @return - the parse where clause
     */
    private String parseWhereClause() throws JSONException {
        // Handles two input shapes: an object mapping keys to values, and an array whose items are
        // raw strings or such objects. Any other type leaves the result null.
        String whereClause = null;
        Object whereObject = mQuery.get(QUERY_WHERE);
        Logger.log("Query_ whereClause = " + whereObject);
        if (whereObject instanceof JSONObject) {
            JSONObject whereQuery = (JSONObject) whereObject;

            Iterator<?> keys = whereQuery.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Logger.log("Query_ key = " + key);
                try {
                    // The value is turned into text and reparsed below. Text that parses as a JSON
                    // array counts as a list and anything else as a single value, so a string such
                    // as "[1,2]" is also treated as a list.
                    String strValue = whereQuery.get(key).toString();
                    String parameterCondition = null;
                    String parameterConditionValue = null;

                    // parsed value instanceof (String or List.toString)
                    try {
                        JSONArray jsonArray = new JSONArray(strValue);
                        Logger.log("parseWhereClause - " + jsonArray);
                        String conditionArray = "";
                        // accumulating all values for the same key
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String delim = conditionArray.length() > 0 ? "," : "";
                            conditionArray += String.format("%s%s", delim, jsonArray.getString(i).toString());
                        }
                        // List example: {"tag":["a","b"]} gives the value "a,b" and the condition
                        // "in"; an empty list gives an empty value.
                        parameterCondition = "in";
                        parameterConditionValue = conditionArray;
                        try {
                            // getString(0) throws on an empty array; the catch only logs and keeps
                            // the "in" condition.
                            Logger.log("parseWhereClause - " + jsonArray.getString(0).toString());
                        } catch (JSONException e) {
                            // empty array
                            Logger.log("parseWhereClause STR- " + parameterConditionValue);
                        }
                    } catch (JSONException e) {
                        // Example: {"id":7} gives the key "id", the condition "is" and the value
                        // "7".
                        parameterCondition = "is";
                        parameterConditionValue = strValue;
                        Logger.log("parseWhereClause STR- " + parameterConditionValue);
                    }


                    // Only the value goes through URLUtils.encode; the key and the operator are
                    // inserted as they are, joined by '+'.
                    parameterConditionValue = URLUtils.encode(parameterConditionValue);
                    Logger.log("parseWhereClause STR- " + parameterConditionValue);

                    // The first condition opens with "where=" and later ones append "&where=", so
                    // the tag example becomes "where=tag+in+" followed by the encoded "a,b".
                    if (whereClause == null) {
                        whereClause = String.format("where=%s+%s+%s", key, parameterCondition, parameterConditionValue);
                    } else {
                        whereClause = String.format("%s&where=%s+%s+%s", whereClause, key, parameterCondition, parameterConditionValue);
                    }
                } catch (JSONException e) {
                    //ignoring...
                }
            }

        } else if (whereObject instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) whereObject;
            for (int k = 0; k < jsonArray.length(); k++) {
                Object whereObject1 = jsonArray.get(k);
                // String items are taken as complete conditions and copied without encoding, e.g.
                // "x+is+1" becomes "where=x+is+1".
                if (whereObject1 instanceof String) {
                    String query = (String) whereObject1;
                    if (whereClause == null) {
                        whereClause = String.format("where=%s", query);
                    } else {
                        whereClause = String.format("%s&where=%s", whereClause, query);
                    }
                } else {
                    Logger.log("Query_ inside where clause for json object array ");
                    // Any item that is not a string is cast to JSONObject, and its keys are
                    // handled like the object form above.
                    JSONObject whereQuery = (JSONObject) whereObject1;
                    Logger.log("Query_ inside where clause for json object array " + whereQuery);
                    String whereClause1 = null;
                    Iterator<?> keys = whereQuery.keys();

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String strValue;
                        try {
                            strValue = whereQuery.get(key).toString();
                        } catch (JSONException e) {
                            // A key whose value cannot be read is skipped without stopping the
                            // rest.
                            continue;
                        }
                        String parameterCondition = null;
                        String parameterConditionValue = null;

                        // parsed value instanceof (String or List.toString)
                        try {
                            JSONArray jsonArray1 = new JSONArray(strValue);
                            Logger.log("Query_ parseWhereClause - " + whereObject1);
                            String conditionArray = "";
                            // accumulating all values for the same key
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                String delim = conditionArray.length() > 0 ? "," : "";
                                conditionArray += String.format("%s%s", delim, jsonArray1.getString(i).toString());
                            }
                            parameterCondition = "in";
                            parameterConditionValue = conditionArray;
                            try {
                                Logger.log("Query_ parseWhereClause - " + jsonArray1.getString(0).toString());
                            } catch (JSONException e) {
                                // empty array
                                Logger.log("Query_ parseWhereClause STR- " + parameterConditionValue);
                            }
                        } catch (JSONException e) {

                            parameterCondition = "is";
                            parameterConditionValue = strValue;
                            Logger.log("Query_ parseWhereClause STR- " + parameterConditionValue);
                        }


                        parameterConditionValue = URLUtils.encode(parameterConditionValue);
                        Logger.log("Query_ parseWhereClause STR- " + parameterConditionValue);

                        if (whereClause1 == null) {
                            // whereClause1 is built without the leading "where=", which is added
                            // once when it is merged below.
                            whereClause1 = String.format("%s+%s+%s", key, parameterCondition, parameterConditionValue);
                        } else {
                            whereClause1 = String.format("%s&where=%s+%s+%s", whereClause1, key, parameterCondition, parameterConditionValue);
                        }
                    }
                    // An object with no usable keys contributes nothing.
                    if (whereClause1 != null) {
                        if (whereClause == null) {
                            whereClause = String.format("where=%s", whereClause1);
                        } else {
                            whereClause = String.format("%s&where=%s", whereClause, whereClause1);
                        }
                    }
                }
            }
        }

        return whereClause;
    }

    /**
     * An array becomes one comma-separated fragment, e.g. ["id","name"] gives "select=id,name",
     * and an empty array returns null. Any other value is read as a string.
     */
    private String parseSelectQuery() throws JSONException{
        String selectQuery = null;
        Object selectObj = mQuery.get(QUERY_SElECT);
        if (selectObj instanceof JSONArray) {
            JSONArray selectQueries = mQuery.getJSONArray(QUERY_SElECT);
            for (int i = 0; i < selectQueries.length(); i++) {
                if (selectQuery == null) {
                    selectQuery = String.format("select=%s", selectQueries.get(i));
                } else {
                    selectQuery = String.format("%s,%s", selectQuery, selectQueries.get(i));
                }
            }
        } else{
            selectQuery = "select=" + mQuery.getString(QUERY_SElECT);
        }

        return selectQuery;
    }

    /**
     * Fragments are joined in the fixed order where, scope, select, from, to, limit, sort_by,
     * whatever the input key order. Returns null rather than an empty string when nothing was
     * parsed.
     */
    public String toString() {
        String out = null;
        if (where != null) {
            // Where comes first, so it never needs a leading "&"; each later block adds one only
            // when out is already non-null.
            out = out == null ? "" : out;
            out += where;
        }
        if (scope != null) {
            out = out == null ? "" : out + "&";
            out += scope;
        }
        if (select != null) {
            out = out == null ? "" : out + "&";
            out += select;
        }

        if (from != null) {
            out = out == null ? "" : out + "&";
            out += from;
        }

        if (to != null) {
            out = out == null ? "" : out + "&";
            out += to;
        }

        if (limit != null) {
            out = out == null ? "" : out + "&";
            out += limit;
        }

        if (sortBy != null) {
            out = out == null ? "" : out + "&";
            out += sortBy;
        }

        Logger.log("Query_Parse : "+out);
        return out;
    }
}
