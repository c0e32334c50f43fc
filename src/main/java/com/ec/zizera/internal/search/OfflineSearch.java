/*
 * Runs a search against the local per-publication database and reports the outcome through the
 * service callback. The input is quote-escaped and queried on the "keywords" column of the table
 * chosen at construction, and the rows are then shaped by FormatHelper for the model. Each failure
 * path reports the default error code with an empty message.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

class OfflineSearch implements ISearchBase {
    String tableToSearch;
    String model;

    public OfflineSearch(String model, String table) {
        tableToSearch = table;
        this.model = model;
    }

    @Override
    public void query(String pubId, String inputValue, IServiceCallBack serviceCallBack) {
        // A null publication id, or input containing "~", is rejected before the database is
        // opened; inputValue must be non-null because it is dereferenced outside the try.
        if (pubId != null) {
            if (!inputValue.contains("~")) {
                try {
                    SearchDbHandler db = Database.getSearchDbHandler("publications", pubId);
                    String userInput = escape(inputValue);
                    Logger.log("Search: escaped input  = " + userInput);
                    String[] columnList = {"keywords"};
                    JSONArray result = db.query(tableToSearch, userInput, columnList);
                    if (result == null) {
                        serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                    } else {
                        JSONObject formattedResults = null;
                        try {
                            // The formatter receives the escaped text, not the raw input.
                            formattedResults = FormatHelper.format(result, model, userInput);

                        } catch (Exception ex) {

                        }
                        if (formattedResults != null) {
                            serviceCallBack.setData(formattedResults);
                        } else {
                            // If formatting throws or returns null, the unformatted rows are
                            // delivered instead of an error.
                            serviceCallBack.setData(result);
                        }

                    }

                } catch (Exception ex) {
                    Logger.error(ex);
                    serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                }
            } else {
                serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        } else {
            serviceCallBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        }
    }

    /**
     * Doubles each single quote the way SQL string literals require, so "it's" becomes "it''s";
     * other characters pass unchanged.
     */
    private String escape(String inputValue) {
        if (inputValue.contains("'")) {
            inputValue = inputValue.replace("'", "''");
        }
        return inputValue;
    }

}
