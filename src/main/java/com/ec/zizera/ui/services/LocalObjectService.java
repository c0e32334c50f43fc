/*
 * Reads and writes JSON objects of one model through a ModelHandler that ModelHandlerFactory
 * supplies on each call, using the stored scope and type. Each callback method runs the matching
 * synchronous method and turns its result into either setData or onError on the supplied callback.
 * The synchronous methods report success as a boolean or a null result, except find, which throws
 * on handler or JSON failures. find also records the handler's response file name in
 * responseFileLocation as a side effect.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.CustomFieldController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalObjectService implements IObjectService {

    protected String modelName;
    protected String scope;
    ModelHandler.TYPE type;
    /**
     * Set by each find call from the handler, even when no rows matched.
     */
    protected String responseFileLocation;

    public LocalObjectService(String modelName, String scope, ModelHandler.TYPE type) {
        this.modelName = modelName;
        this.scope = scope;
        this.type = type;
    }

    @Override
    public void create(JSONObject object, IServiceCallBack callback) {
        boolean status = create(object);
        if (status) {
            // The callback receives the Boolean true, which a DefaultServiceCallback forwards to
            // JavaScript as the text "true".
            callback.setData(true);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to add data to database");
        }
    }

    @Override
    public void get(Object key, IServiceCallBack callback) {
        JSONObject object = get(key);
        if (object != null) {
            callback.setData(object.toString());
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to get data from " + key);
        }
    }

    @Override
    public void save(JSONObject object, IServiceCallBack callback) {
        boolean status = save(object);
        if (status) {
            callback.setData(true);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to update data...");
        }
    }

    @Override
    public void remove(JSONObject object, IServiceCallBack callback) {
        boolean status = remove(object);
        if (status) {
            callback.setData(true);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to remove data");
        }
    }

    @Override
    public void find(JSONObject query, JSONObject fields, IServiceCallBack callback) {
        try {
            Logger.log("Object_ inside find local " + modelName);
            String response = find(query, fields);
            Logger.log("Object_ inside find response " + response + " , " + modelName);
            if (response == null) {
                callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to find any data in db");
            } else {
                callback.setData(response);
            }
        } catch (ZException e) {
            // Handler errors keep their own code and message, while JSON errors are reported with
            // the manifest-format code.
            callback.onError(e.getCode(), e.getMessage());
        } catch (JSONException e) {
            callback.onError(ERRORCODE.APP_MANIFEST_FILE_INCORRECT_FORMAT.getCode(), e.getMessage());
        }
    }

    public String find(JSONObject query, JSONObject fields) throws ZException, JSONException {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        JSONArray array = modelHandler.query(modelName, query);
        responseFileLocation = modelHandler.getResponseFileName();
        // An empty array is treated like no result, so the callback variant reports an error
        // rather than passing "[]".
        if (array == null || array.length() <= 0) {
            return null;
        }
        String _response = array.toString();
        // With a fields object, CustomFieldController reshapes the serialized array; without one,
        // the raw array text is returned.
        if (fields != null) {
            String cont = CustomFieldController.transform(fields, _response);
            return cont;
        } else {
            return _response;
        }
    }

    public boolean remove(JSONObject object) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        long status = modelHandler.remove(modelName, object);
        // Any positive count from the handler means success; zero or negative means nothing was
        // removed.
        return status > 0;
    }

    public boolean save(JSONObject object) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        // Both handler calls must return a positive value. If create returns zero or less,
        // short-circuit evaluation means updateOrInsertObject is never called.
        return modelHandler.create(modelName, object) > 0 && modelHandler.updateOrInsertObject(modelName, object) > 0;

    }


    public JSONObject get(Object key) {
        ModelHandler handler = ModelHandlerFactory.getModelHandler(scope, type);
        JSONObject object = handler.get(modelName, key);
        return object;
    }

    public boolean create(JSONObject object) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        // Same short-circuit pattern as save, but finishing with insert instead of
        // updateOrInsertObject.
        return modelHandler.create(modelName, object) > 0 && modelHandler.insert(modelName, object) > 0;
    }
}
