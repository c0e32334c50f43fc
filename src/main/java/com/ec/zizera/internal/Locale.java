/*
 * Loads and serves UI translations for one locale code, drawing on three sources. A JS
 * translations file is parsed into category objects and cached in the Dictionary instance for the
 * locale; getText, getCategoryObject and load(JSONArray, callback) use it. Local per-category
 * files hold arrays of {category,key,value} rows. A server download splits such a row array by
 * module, writes each module file and fills the shared `main` object. Every load overload resets
 * `main` before filling it. download and processModuleWise add to `main` and report failures
 * through mProcessError, so download's synchronous path reads that field right after
 * processModuleWise returns. getTranslations and getTranslationsAsJSON read the per-category files
 * without touching `main`.
 */
package com.ec.zizera.internal;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.Dictionary;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Locale {
    public static final String LOCALE_CODE = "id";
    public static final String LOCALE_SUPPORT = "locale_support";
    public static final String DEFAULT_REGION = "default_region";
    /**
     * The locale code (lang_DO)
     */
    private String mLocaleCode;
    /**
     * Optional DataVersion read only by download's synchronous path; when it is null, a fresh
     * DataVersion for "categories" is made there instead.
     */
    private DataVersion dv;

    public Locale() {

        // The code is read once at construction, so later preference changes do not affect this
        // instance.
        mLocaleCode = UserPreferences.getLocaleCode(true);
    }
    public Locale(String localeCode) {

        this.mLocaleCode = localeCode;

    }
    public Locale(String localeCode, DataVersion dv) {

        this.mLocaleCode = localeCode;
        this.dv =dv;
    }

    /**
     * Looks up a "category.key" text such as "HOME.TITLE". The part before the first dot picks the
     * category object, and the whole text "HOME.TITLE", not just "TITLE", is the key looked up
     * inside it. Returns null when the text has no dot, when the lookup misses, or when any
     * exception occurs.
     */
    public String getText(String text) {

        String category = null;
        String categoryType = null;
        if(text.contains("."))
        {
            // Only the first two parts are read, so "A.B.C" gives category "A" and the lookup key
            // stays "A.B.C".
            String categoryArray[]  = StringUtils.fastSplit(text,'.');
            category = categoryArray[0] ;
            if( categoryArray.length >= 0) {
                categoryType = categoryArray[1];
            }
        }
        if(text != null && text.contains(".") && category != null && categoryType != null) {

            String result = null;
            try {
                Dictionary.getInstance(mLocaleCode);
                JSONObject main =  getCategoryObject(category);

                if(main != null && main.has(text)) {
                    result = main.getString(text);
                }
                Logger.log("LOCALE getText: resultValue:"+result+";"+mLocaleCode+";locale_category:"+category+";translationCat_Key::"+text);
            } catch(Exception ex) {
                Logger.error(ex);
            }
            return result;
        }
        return null;

    }

    /**
     * Returns the category from the Dictionary, filling the Dictionary from the locale's
     * translations file on a miss. Returns null when that file yields no categories. Returns an
     * empty object when the category is still absent after the fill or when an exception occurs.
     */
    public JSONObject getCategoryObject (String categoryID) {
        JSONObject categoryResult = new JSONObject();

        try {

            Dictionary categoriesDictionary = Dictionary.getInstance(mLocaleCode);
            // A category that the file does not contain causes the file to be read and added again
            // on every call for it, because the check stays false.
            if(!categoriesDictionary.hasCategory(categoryID)) {
                JSONObject translations = getTranslationsFromJS(Settings.getResourcesTranslationsJSFilePath(mLocaleCode));
                if(translations == null || translations.length() <= 0) {
                    return null;
                }
                categoriesDictionary.addAllCategory(translations);
            }

            if(categoriesDictionary.hasCategory(categoryID)) {
                categoryResult = categoriesDictionary.getCategory(categoryID);
            }

            Logger.log("LOCALE getText: categoryResult:"+categoryResult+";"+mLocaleCode+";categoryID:"+categoryID);

        } catch(Exception e) {
            Logger.error(e);
        }
        return categoryResult;
    }

    /**
     * Parses the given JSON text and keeps only its members whose values are JSON objects. `main`
     * is cleared first, so malformed text throws JSONException and leaves `main` empty.
     */
    @WorkerThread
    public void load(String locale) throws JSONException, ZException {
        main = new JSONObject();

        JSONObject translation = new JSONObject(locale);
        main = getTranslationsFromJS(translation);
    }

    /**
     * Reads the file, parses it as one JSON object and copies only the members whose values are
     * JSON objects; other members are logged and dropped. A missing, empty or unparsable file
     * gives an empty object, never null, which callers test with length().
     */
    public JSONObject getTranslationsFromJS(String filePath) {

        JSONObject result = new JSONObject();
        JSONObject categoryresult = new JSONObject();
        try {

            Logger.log("getTranslationsFromJS:: "+mLocaleCode+";filePath:"+filePath);
            String categoryfile = FileUtils.readJSFile(filePath);
            if(categoryfile != null && categoryfile.length() > 0) {
                JSONObject translations = new JSONObject(categoryfile);

                Iterator<String> keys = translations.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    Logger.log("getTranslationsFromJS:: "+mLocaleCode+";key:"+key);

                    try {
                        categoryresult.put(key, translations.getJSONObject(key));
                    } catch (Exception ex) {
                        Logger.error("getTranslationsFromJS Exception:"+ex);
                    }
                }
            }

        } catch(Exception e) {
            Logger.error(e);
        }
        return categoryresult;
    }
    /**
     * Same filtering as the file overload, applied to an already parsed object; a member such as
     * "VERSION":"1" is skipped, while "HOME":{...} is copied.
     */
    public JSONObject getTranslationsFromJS(JSONObject translations) {
        JSONObject result = new JSONObject();
        try {
            Logger.log("getTranslationsFromJS:: "+mLocaleCode);
            Iterator<String> keys = translations.keys();
            while(keys.hasNext()){
                String key = keys.next();
                Logger.log("getTranslationsFromJS:: "+mLocaleCode+";key:"+key);

                try {
                    result.put(key, translations.getJSONObject(key));
                } catch (Exception ex) {
                    Logger.error("getTranslationsFromJS Exception:"+ex);
                }
            }

        } catch(Exception e) {
            Logger.error(e);
        }
        return result;
    }
    /**
     * Translations built by the latest load call, keyed by category or module name;
     * processModuleWise and download's callbacks add to it.
     */
    JSONObject main;
    /**
     * Last failure seen by processModuleWise, or null after a clean run; download's synchronous
     * path rethrows it.
     */
    private Exception mProcessError;
    /**
     * Each module entry is either a category name, which copies the whole category, or
     * "category.key", which copies one value. E.g. ["GENERAL", "HOME.TITLE"] gives
     * {"GENERAL":{...}, "HOME":{"TITLE":"..."}}. setData is called only when something matched;
     * otherwise onError is called.
     */
    @MainThread
    public void load(JSONArray module, IServiceCallBack callBack) {
        main = new JSONObject();
        try {
            JSONObject resultJSObject =getTranslationsFromJS(Settings.getResourcesTranslationsJSFilePath(mLocaleCode));

            if(resultJSObject != null && resultJSObject.length() > 0) {

                for (int iCount = 0; iCount < module.length(); iCount++) {
                    // An entry that exactly matches a category name copies the whole category;
                    // only entries that don't match are then split on the dot.
                    if(resultJSObject.has(module.getString(iCount))) {
                        JSONObject categoryresult = new JSONObject();
                        String translationCategory = module.getString(iCount);

                        categoryresult = resultJSObject.getJSONObject(translationCategory);
                        main.put(translationCategory,categoryresult);
                    } else if(module.getString(iCount).contains(".")) {
                        String translationCat_Key = module.getString(iCount);
                        String translationCategory = null;
                        String translationKey = null;
                        if(translationCat_Key.contains(".")) {
                            String categoryArray[]  = StringUtils.fastSplit(translationCat_Key,'.');
                            translationCategory = categoryArray[0] ;
                            if( categoryArray.length >= 0) {
                                translationKey = categoryArray[1];
                            }
                        }
                        if(translationCategory != null && resultJSObject.has(translationCategory)) {
                            JSONObject categoryResult =  resultJSObject.getJSONObject(translationCategory);
                            JSONObject categoryJSONObj = new JSONObject();
                            // A dotted entry is used only when its category is not yet in `main`.
                            // So ["HOME.TITLE","HOME.SUB"] gives {"HOME":{"TITLE":...}}, and a
                            // whole-category entry listed earlier is never narrowed.
                            if(!main.has(translationCategory)) {
                                if(translationKey != null && categoryResult.has(translationKey)) {

                                    categoryJSONObj.put(translationKey,categoryResult.getString(translationKey));
                                    main.put(translationCategory,categoryJSONObj);
                                }

                            }
                        }
                    }

                }
            }
            if (null != main && main.length()>0) {
                if(callBack != null)
                    callBack.setData(main.toString());
            } else if (callBack != null) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        } catch (JSONException e) {
            Network.HttpResponse errorMessage =  ZError.getHttpResponseByException(e);
            callBack.onError(errorMessage.getErrorCode(), ZErrorMessages.getByCode(errorMessage.getErrorCode()));

        } catch (Exception e) {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"");
        }
    }

    /**
     * For each module name, picks the rows whose "category" equals it (ignoring case) and that
     * have both "key" and "value". It stores those rows as a key to value object in `main` under
     * the module name and writes the picked rows as "<module>.json" under the language's module
     * path. Example: module ["GENERAL"] with rows
     * [{"category":"general","key":"HOME","value":"Home"}] gives main.GENERAL = {"HOME":"Home"}. A
     * module with no rows still gets an empty object and an empty array file.
     */
    private void processModuleWise(String moduleDataString, JSONArray module,String languageCode) {
        // Cleared first so that a failure from an earlier call cannot be rethrown after a clean
        // run.
        mProcessError = null;
        try {
            for (int iCount = 0; iCount < module.length(); iCount++) {
                String moduleName = module.getString(iCount);
                JSONObject categoryresult = new JSONObject();
                JSONArray newJsonArray = new JSONArray();
                // The whole response is parsed again for each module, so a malformed response
                // fails at the first module and writes nothing.
                JSONArray txnsArray = new JSONArray(moduleDataString);
                //extract perticular module from it
                for (int iPos = 0; iPos < txnsArray.length(); iPos++) {
                    JSONObject row = txnsArray.getJSONObject(iPos);
                    //here we have data for module
                    if(row.getString("category").equalsIgnoreCase(moduleName)){
                        if(row.has("key") && row.has("value")){
                            newJsonArray.put(row);
                            categoryresult.put(row.getString("key"),row.getString("value"));
                        }
                    }
                }

                main.put(moduleName,categoryresult);
                //persist JSONArray
                String modulePath = Settings.getLanguageModuleBasePath(languageCode);
                FileUtils.writeFile(newJsonArray.toString(), modulePath, moduleName + ".json");
            }
        } catch (JSONException e) {
            mProcessError = e;
            e.printStackTrace();
        } catch (Exception e) {
            mProcessError = e;
            e.printStackTrace();
        }
    }
    /**
     * Has two modes. With a callback, it resolves a versioned URL asynchronously, fetches it
     * through the rest manager and answers the callback. Without one, it fetches on the calling
     * thread, fills `main` through processModuleWise and throws ZException on any failure.
     */
    private void download(final JSONArray module, final IServiceCallBack callBack) throws ZException {
        Logger.log("getTranslationFromServer_langCode::"+mLocaleCode);
        Logger.log("getTranslationFromServer_module::"+module);

        Logger.log("Trying to download translation for module:" + Settings.getTranslationURL(mLocaleCode,module));
        Network.HttpResponse httpResponse1;
        if (callBack != null) {
            DataVersion dv = new DataVersion("categories");
            dv.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode, module), new IServiceCallBack() {
                @Override
                public void setData(@NonNull Object message) {
                    ZizeraRestManager.getRestManager().get((String)message, new ZRestCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            processModuleWise(result, module, mLocaleCode);
                            callBack.setData(main.toString());
                        }

                        @Override
                        public void onError(int errorcode, String errorMessage) {
                            // A failed fetch is still reported as success when `main` already
                            // holds translations, such as those loaded from local files before the
                            // download.
                            if(main.length() > 0) {
                                callBack.setData(main.toString());
                            } else {
                                callBack.onError(errorcode,errorMessage);
                            }
                        }

                        @Override
                        public Class<?> getReturnType() {
                            return String.class;
                        }
                    });
                }

                @Override
                public void onError(int code, String error) {
                    if(main.length() > 0) {
                        callBack.setData(main.toString());
                    } else {
                        callBack.onError(code,error);
                    }

                }
            });

            return;
        }

        Network networkCall;
        networkCall = NetworkFactory.getNetwork();
        try {
            // The DataVersion given to the constructor takes precedence over a fresh "categories"
            // one.
            DataVersion dataVersion = dv == null ? new DataVersion("categories") : dv;

            String url = dataVersion.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode,module),true);
            httpResponse1 = networkCall.getResponseFromUrl(url, null, null);
            // A null response body becomes a ZException carrying the response's own error code.
            if (httpResponse1.getResponse() != null) {
                processModuleWise(httpResponse1.getResponse().toString(), module, mLocaleCode);
                if (mProcessError != null) {
                    throw mProcessError;
                }
            } else {
                throw new ZException(httpResponse1.getErrorCode());
            }
        }
        catch (Exception e) {
            Network.HttpResponse errorMessage = ZError.getHttpResponseByException(e);
            throw new ZException(errorMessage.getErrorCode());

        }
    }

    /**
     * Flattens an array of {key,value} rows into one object; a duplicate key keeps the last value.
     * A parse error or a row missing key or value stops at that row, and the rows gathered so far
     * are returned.
     */
    private JSONObject processJsonArray(String finaldata){

        JSONObject temp = new JSONObject();
        try {
            JSONArray txnsArray = new JSONArray(finaldata);
            for (int iPos = 0; iPos < txnsArray.length(); iPos++)
            {
                JSONObject row = txnsArray.getJSONObject(iPos);
                temp.put(row.getString("key"), row.getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * For each provider, reads its local language file into `main` unless isDownloadedFromServer
     * is true or the file is missing. All remaining providers are then downloaded in one
     * synchronous request, which adds them to `main` and throws ZException on failure.
     */
    @WorkerThread
    public void load(ArrayList<String> productListogJsonObject,
                     boolean isDownloadedFromServer) throws JSONException, ZException {
        main = new JSONObject();
        File file;
        JSONArray moduleJSONArray = new JSONArray();
        Iterator iterator = productListogJsonObject.iterator();

        String currentPovider;
        JSONObject temp;
        while (iterator.hasNext()) {
            currentPovider = (String) iterator.next();

            String path = Settings.getLanguageConfigPath(currentPovider, this.mLocaleCode);
            file = new File(path);
            // With isDownloadedFromServer true, every provider goes to the download list even if
            // its file exists.
            if (!isDownloadedFromServer && file.exists()) {
                temp = processJsonArray(FileUtils.readFile(file.getAbsolutePath()));
                main.put(currentPovider, temp);
            } else {
                moduleJSONArray.put(currentPovider);
            }
        }
        if (moduleJSONArray.length() > 0) {
            //download
            download(moduleJSONArray,null);
        }
    }
    /**
     * Same flow as the list overload, with the provider names given as a JSON array.
     */
    @WorkerThread
    public void load(JSONArray productListogJsonObject,
                     boolean isDownloadedFromServer) throws JSONException, ZException {
        main = new JSONObject();
        File file;
        JSONArray moduleJSONArray = new JSONArray();
        JSONObject temp;
        for(int i=0;i<productListogJsonObject.length();i++){
            String currentPovider = productListogJsonObject.getString(i);


            String path = Settings.getLanguageConfigPath(currentPovider, this.mLocaleCode);
            file = new File(path);
            if (!isDownloadedFromServer && file.exists()) {
                temp = processJsonArray(FileUtils.readFile(file.getAbsolutePath()));
                main.put(currentPovider, temp);
            } else {
                moduleJSONArray.put(currentPovider);
            }
        }
        if (moduleJSONArray.length() > 0) {
            //download
            download(moduleJSONArray,null);
        }
    }
    /**
     * Each per-category map holds only its own category name, so merging with putAll just
     * overwrites a repeated category with the same content.
     */
    @MainThread
    public HashMap<String, HashMap<String, String>> getTranslations(ArrayList<String> category) {
        HashMap<String, HashMap<String, String>> translations = new HashMap<>();

        for (String cat : category) {
            translations.putAll(getTranslations(cat));
        }
        return translations;
    }
    /**
     * Reads the category's local file of {category,key,value} rows into a key to value map stored
     * under the category name. Rows without key or value are skipped. A JSON error keeps the rows
     * parsed before it, a null read leaves the result empty, and a corrupted-file exception gives
     * an empty result.
     */
    @MainThread
    public HashMap<String, HashMap<String, String>> getTranslations(String category) {
        HashMap<String, HashMap<String, String>> translations = new HashMap<>();
        HashMap<String, String> translation = new HashMap<>();
        String path = Settings.getLanguageConfigPath(category, this.mLocaleCode);
        Logger.log("addContent path: " + path);
        try {
            String content = FileUtils.readFile(path);
            if (content != null) {
                try {
                    //[{"category":"GENERAL","key":"SEND_MAIL","value":"Enviar correo electrónico"},{"category":"GENERAL","key":"HOME","value":"Home"}]
                    JSONArray finalJsonObject = new JSONArray(content);

                    for (int i = 0; i < finalJsonObject.length(); i++) {
                        JSONObject jsonObject = finalJsonObject.getJSONObject(i);
                        if (jsonObject.has("key") && jsonObject.has("value")) {
                            translation.put(jsonObject.getString("key"), jsonObject.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
                translations.put(category, translation);
            }
        } catch (ZFileCorruptedException e) {
            Logger.error(e);
        }
        return translations;
    }

    /**
     * Unlike getTranslations, a category with no readable file still appears, mapped to an empty
     * object.
     */
    @MainThread
    public JSONObject getTranslationsAsJSON(ArrayList<String> category) {
        JSONObject translation = new JSONObject();

        for (String cat : category) {
            try {
                translation.put(cat, getTranslationsAsJSON(cat));
            } catch (JSONException e) {
            }
        }
        return translation;
    }

    /**
     * Reads the same way as getTranslations(String) but returns the flat key to value object
     * itself, not wrapped under the category name.
     */
    @MainThread
    public JSONObject getTranslationsAsJSON(String category) {
        JSONObject translation = new JSONObject();
        String path = Settings.getLanguageConfigPath(category, this.mLocaleCode);
        Logger.log("addContent path: " + path);
        try {
            String content = FileUtils.readFile(path);
            if (content != null) {
                try {
                    //[{"category":"GENERAL","key":"SEND_MAIL","value":"Enviar correo electrónico"},{"category":"GENERAL","key":"HOME","value":"Home"}]
                    JSONArray finalJsonObject = new JSONArray(content);
                    for (int i = 0; i < finalJsonObject.length(); i++) {
                        JSONObject jsonObject = finalJsonObject.getJSONObject(i);
                        if (jsonObject.has("key") && jsonObject.has("value")) {
                            translation.put(jsonObject.getString("key"), jsonObject.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }

            }
        } catch (ZFileCorruptedException e) {
            Logger.error(e);
        }
        return translation;
    }
}
