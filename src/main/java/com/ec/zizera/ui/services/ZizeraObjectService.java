package com.ec.zizera.ui.services;

import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraObjectService {

    /**
     * Picks the object provider, local or remote, from the "store" option.
     *
     * @param name
     * @param options
     * @return IObjectService
     */
    private IObjectService getProvider(String name, JSONObject options) {
        // With no options at all, the object is remote with no scope.
        if (options == null) {
            return new RemoteObjectService(name, null);
        }
        String store = null;
        String scope = null;
        if (options.has("store")) {
            try {
                store = options.getString("store");
            } catch (JSONException jsonError) {
            }
        }
        if (options.has("scope")) {
            try {
                scope = options.getString("scope");
            } catch (JSONException jsonError) {
            }
        }

        Logger.log("Object: initialising object " + store);

        // Only the exact, case-sensitive value "local" selects the SQL-backed local store. A
        // missing or unreadable store or scope falls through to remote.
        if (store != null && store.equals("local")) {
            Logger.log("Object: initialising local object");
            return new LocalObjectService(name, scope, ModelHandler.TYPE.SQLDB);
        } else {
            Logger.log("Object: initialising remote object");
            return new RemoteObjectService(name, scope);
        }
    }

    /**
     * Creates the object in the local store.
     *
     * @param type
     * @param object
     * @param callback
     */
    public void create(final String type, JSONObject object, DefaultServiceCallback callback) {
        // This overload always writes locally. The get, save, remove and find overloads without
        // options go remote, so an object made here may not be found through them.
        JSONObject options = new JSONObject();
        try {
            options.put("store", "local");
        } catch (JSONException ignore) {
        }
        IObjectService provider = getProvider(type, options);
        provider.create(object, callback);
    }

    public void create(final String type, JSONObject object, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        provider.create(object, callback);
    }

    /**
     * Fetches the object by id.
     *
     * @param type
     * @param id
     * @param callback
     */
    public void get(final String type, Integer id, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        provider.get(id, callback);
    }

    public void get(final String type, Integer id, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        provider.get(id, callback);
    }

    /**
     * Fetches the object by id.
     *
     * @param type
     * @param id
     * @param callback
     */
    public void get(final String type, String id, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        provider.get(id, callback);
    }

    public void get(final String type, String id, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        provider.get(id, callback);
    }

    /**
     * Inserts or updates the object.
     *
     * @param type
     * @param object
     */
    public void save(final String type, JSONObject object, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        provider.save(object, callback);
    }

    public void save(final String type, JSONObject object, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        provider.save(object, callback);
    }

    /**
     * Removes object from the store.
     *
     * @param type
     * @param searchObject
     */
    public void remove(final String type, JSONObject searchObject, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        provider.remove(searchObject, callback);
    }

    public void remove(final String type, JSONObject searchObject, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        provider.remove(searchObject, callback);
    }

    /**
     * Finds the object from the store
     *
     * @param type     table/collection in the store
     * @param query    search query
     * @param callback returns array of objects
     */
    public void find(final String type, JSONObject query, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        provider.find(query, null, callback);
    }

    public void find(final String type, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, null);
        // A null query is passed through to the provider unchanged.
        provider.find(null, null, callback);
    }

    public void find(final String type, JSONObject query, JSONObject options, DefaultServiceCallback callback) {
        IObjectService provider = getProvider(type, options);
        // Only this overload hands options to the provider as well as using them to pick it.
        provider.find(query, options, callback);
    }
}
