/*
 * Tracks the component ids one manager installs or updates, counts the downloads they need,
 * records failed ids, loads each id's manifest from disk on demand, and moves staged "temp."
 * folders or manifest files into place once an update has arrived. Subclasses supply the download,
 * unpack, validation and registry steps through the abstract methods, and share the item maps,
 * counters and error list kept here. An id must be registered with addItem(String) before
 * addItem(key, manifest) or loadAndGetManifest will cache its manifest. componentType must be set
 * through setComponentType before loadAndGetManifest, deleteForSDCard or renameFolder(String) is
 * called, since each compares it with equals.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.BaseModel;
import com.ec.zizera.internal.data.KeyValueMap;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is base class for component manager likes page, widget, app and theme manager
 *
 */

public abstract class ComponentManager {

    public Context mContext;
    public String componentType;
    public static final String START_CM = "start";
    public static final String STOP_CM = "stop";
    /**
     * Prefix for staged copies, so an update for "home" lands in "temp.home" until renameFolder
     * swaps it in. removeSuffixNew strips it.
     */
    public static final String NEW = "temp.";
    /**
     * One counter per id. The enqueueResourceToCounter overloads replace the counter for that id
     * rather than add to it.
     */
    protected ConcurrentHashMap<String, AtomicInteger> enqueuedResourceCounter = new ConcurrentHashMap<>();
    /**
     * Raised once for each id passed to addItem(String) and once for each entry passed to
     * addUpdateItems, so re-adding an id raises it again.
     */
    protected AtomicInteger componentDownloadCounter = new AtomicInteger(0);
    protected ChangeManager.UpdateType mUpdateType;
    /**
     * Set together with errorInDownloadIDs by setErrorInDownloading and cleared together by
     * resetErrorInDownloading.
     */
    private boolean errorInDownloading = false;
    private ArrayList<String> errorInDownloadIDs = new ArrayList<>();
    /**
     * Maps a registered id to its Manifest, or to null while the manifest is not loaded yet.
     * getItems hands out this same map.
     */
    private HashMap mItemIds = new HashMap();
    /**
     * Maps an id to the update type it is being updated with. updateManifest, updating and the
     * per-id isMajorUpdate and isMinorUpdate read it.
     */
    private HashMap<String, ChangeManager.UpdateType> mUpdateItemsIds = new HashMap<>();


    public ComponentManager() {
        resetErrorInDownloading();
    }


    /**
     * @param item add single id
     */
    public void addItem(String item) {
        // A repeat call sets the id's manifest back to null and still raises the counter, so the
        // counter can grow past getCount().
        mItemIds.put(item, null);
        componentDownloadCounter.incrementAndGet();
    }

    /**
     * @param items add multiple ids
     */
    public void addItems(@NonNull List<String> items) {
        for (String item : items) {
            addItem(item);
        }
    }

    /**
     * @param items update items
     */
    public void addUpdateItems(@NonNull HashMap<String, ChangeManager.UpdateType> items) {

        // A key that is already present gets its type overwritten but is still counted again.
        for (String key : items.keySet()) {
            ChangeManager.UpdateType value = items.get(key);
            mUpdateItemsIds.put(key, value);
            componentDownloadCounter.incrementAndGet();
        }
    }

    /**
     * Stores the manifest for an id that is already registered.
     */
    public void addItem(@NonNull String key, @NonNull Manifest obj) {
        Logger.log("Adding item:" + key + " inside " + mItemIds);
        // Keys that were never registered are ignored, so their manifest is not cached.
        if (mItemIds.containsKey(key)) {
            mItemIds.put(key, obj);
        }
    }

    /**
     * @param key check in registry list
     */
    public boolean contains(@NonNull String key) {
        // Checks both the update map and the item map, whereas getManifest only looks in the item
        // map.
        return mUpdateItemsIds.containsKey(key) || mItemIds.containsKey(key);
    }

    /**
     * @param key get manifest
     */
    public Object getManifest(@NonNull String key) {

        // Returns null both for unknown ids and for registered ids whose manifest has not been
        // loaded.
        return mItemIds.get(key);
    }

    protected void setComponentType(@NonNull String type) {
        componentType = type;
    }

    public void setUpdateType(ChangeManager.UpdateType mUpdateType) {
        this.mUpdateType = mUpdateType;
    }

    public HashMap<String, ?> getItems() {

        return mItemIds;
    }

    public HashMap<String, ChangeManager.UpdateType> getUpdateItems() {

        return mUpdateItemsIds;
    }

    public int getCount() {

        // Counts only plain registered ids, not the entries added through addUpdateItems.
        return mItemIds.size();
    }

    public void download(String Id) {
        download(Id, false);
    }

    public void downloadManifest(String Id) {
        downloadManifest(Id, false);
    }

    public void downloadResource(String baseUrl, String destPath, String resourceUrl, String id) {
        // Only the saved file name changes, and every ".html" in it becomes ".raw". For example,
        // "a/index.html" is fetched from baseUrl + "a/index.html" and saved as destPath +
        // "a/index.raw".
        String mod = resourceUrl.replace(".html", ".raw");
        Logger.log("Downloading resources from  " + baseUrl + resourceUrl + " , to location :" + destPath + mod);

        ZizeraDownloadManager.Request request = new ZizeraDownloadManager.Request(baseUrl + resourceUrl, destPath + mod);
        // The event carries the component id, so whoever handles the download's completion can
        // tell which component it belongs to.
        AssetDownloadEvent downloadEvent = new AssetDownloadEvent(id);
        if (resourceUrl.endsWith(".zip")) {
            downloadEvent.setAssetType(AssetDownloadEvent.Type.ZIP);
        }
        request.setEventToDispatch(downloadEvent);

        // Queued only. The download runs later on the download manager and is reported through the
        // event.
        ZizeraDownloadManager.getDownloadManager().addToQueue(request);
    }

    public abstract void updateRegistry(String id, boolean onlyOnce);

    public abstract void unPackComponent(String id);

    public void setErrorInDownloading(String id) {
        errorInDownloading = true;
        // Ids build up until resetErrorInDownloading, and the same id can appear more than once.
        errorInDownloadIDs.add(id);
    }

    public void resetErrorInDownloading() {
        errorInDownloadIDs.clear();
        errorInDownloading = false;
    }

    public boolean isErrorInDownloading() {
        return errorInDownloading;
    }

    public ArrayList<String> getErrorInDownloadIDs() {
        return errorInDownloadIDs;
    }

    public void enqueueResourceToCounter(String id) {
        enqueuedResourceCounter.put(id, new AtomicInteger(1));
    }

    public void enqueueResourceToCounter(String id, int count) {
        enqueuedResourceCounter.put(id, new AtomicInteger(count));
    }

    public abstract boolean isDownloaded(String id);

    public abstract void download(String id, boolean onlyOnce);

    public abstract void downloadAll();

    public abstract void download(String id, boolean onlyOnce, Manifest forced);

    public abstract void downloadManifest(String id, boolean onlyOnce);

    public abstract boolean isManifestDownloaded(String id);

    public abstract boolean isUpToDate(String id);

    public abstract boolean validateResource(String id);

    public abstract boolean validateResources();

    public abstract void resourceDownloaded(String id);

    public abstract void init();

    public abstract KeyValueMap<?, ?> getItem(String id);

    public final Manifest loadAndGetManifest(String id) {
        // A Manifest that was already cached for this id is returned without reading from disk.
        Object o = getManifest(id);
        if (o != null) {
            if (o instanceof Manifest) {
                return (Manifest) o;
            }
        }
        Manifest manifest = null;
        // Pages and widgets read their manifest file through Settings. Any other type except APP,
        // such as THEME, leaves the result null.
        if (componentType.equals(ComponentType.PAGES)) {
            manifest = new Manifest();
            manifest.load(Settings.getPageManifestFilePath(id));
        } else if (componentType.equals(ComponentType.WIDGETS)) {
            manifest = new Manifest();
            manifest.load(Settings.getWidgetManifestFilePath(id));
        } else if (componentType.equals(ComponentType.APP)) {
            manifest = new Manifest();
            // The id "app" reads the installed manifest, and any other id reads the staged
            // temp.manifest.json under the app manifest folder.
            if (id.equals("app")) {
                Logger.log("CM_ loading app manifest from permanent file");
                manifest.load(FileManager.getAppManifestFilePath());
            } else {
                Logger.log("CM_ loading app manifest from temporary file");
                manifest.load(FileManager.getAppManifestBasePath() + "temp.manifest.json");
            }
        }

        if (id != null) {
            // Stores the loaded manifest only when the id is already registered, because
            // addItem(key, manifest) ignores unknown keys.
            addItem(id, manifest);
        }

        return manifest;
    }

    public void checkUpdates(ChangeManager.ModelType impactType) {
        ChangeManager.getInstance().checkUpdates(impactType);
    }

    public boolean isAppUpdating() {
        // Any ChangeManager state other than READY_TO_RUN counts as updating.
        return ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.READY_TO_RUN;
    }

    public boolean updateManifest(String itemId) {
        Logger.log("updateManifest getUpdateItems().isEmpty():" + getUpdateItems().isEmpty());
        Logger.log("updateManifest getUpdateItems().UpdateType:" + getUpdateItems().get(itemId));
        Logger.log("updateManifest getUpdateItems() :" + getUpdateItems());

        // True only when this id was registered with MAJOR or MINOR. PATCH, NONE and ids that are
        // not in the update map give false.
        return (!getUpdateItems().isEmpty() && (getUpdateItems().get(itemId) == ChangeManager.UpdateType.MAJOR || getUpdateItems().get(itemId) == ChangeManager.UpdateType.MINOR));
    }

    public boolean isMajorUpdate() {
        // These four checks read the manager-wide type from setUpdateType. A null type counts as
        // NONE and as nothing else.
        if (mUpdateType == null) {
            return false;
        }
        return mUpdateType == ChangeManager.UpdateType.MAJOR;
    }

    public boolean isMinorUpdate() {
        if (mUpdateType == null) {
            return false;
        }
        return mUpdateType == ChangeManager.UpdateType.MINOR;
    }

    public boolean isPatchUpdate() {
        if (mUpdateType == null) {
            return false;
        }
        return mUpdateType == ChangeManager.UpdateType.PATCH;
    }

    public boolean isNoneUpdate() {
        if (mUpdateType == null) {
            return true;
        }
        return mUpdateType == ChangeManager.UpdateType.NONE;
    }

    public boolean updating(String itemId) {
        // Same test as updateManifest, without the logging.
        return (!getUpdateItems().isEmpty() && (getUpdateItems().get(itemId) == ChangeManager.UpdateType.MAJOR || getUpdateItems().get(itemId) == ChangeManager.UpdateType.MINOR));
    }

    public boolean isMajorUpdate(String itemId) {
        // Per-id form: it reads the update map, not the manager-wide mUpdateType.
        return (!getUpdateItems().isEmpty() && getUpdateItems().get(itemId) == ChangeManager.UpdateType.MAJOR);
    }

    public boolean isMinorUpdate(String itemId) {
        return (!getUpdateItems().isEmpty() && getUpdateItems().get(itemId) == ChangeManager.UpdateType.MINOR);
    }

    /**
     * deleteForSDCard
     */
    public void deleteForSDCard(String id) {
        String path = null;
        // Only pages and widgets resolve a folder here. For other component types path stays null.
        if (componentType.equals(ComponentType.PAGES)) {
            path = Settings.getPageManifestBasePath(id);
        } else if (componentType.equals(ComponentType.WIDGETS)) {
            path = Settings.getWidgetManifestBasePath(id);
        }
        if (FileUtils.isExits(path)) {
            FileUtils.deleteDir(new File(path));
        }

    }

    public void deleteFromDB(BaseModel baseModel) {
        Database.getZDbHandler().delete(baseModel);
    }

    public String removeSuffixNew(String id) {
        // Strips the prefix's length from the front, so "temp.home" becomes "home". Ids without
        // the prefix come back unchanged.
        if (id.contains(NEW)) {
            int beginIndex = NEW.length();
            int endIndex = id.length();
            id = id.substring(beginIndex, endIndex);
        }
        return id;
    }

    /**
     * Rename temp. folder to id of component
     */

    public boolean renameFolder(String id) {
        // Uses this manager's own componentType.
        return renameFolder(componentType, id);
    }

    /**
     * Rename temp. folder to id of component with component Type
     */
    public boolean renameFolder(String componentType, String id) {
        // Strips the prefix first, so both "home" and "temp.home" name the same staged and
        // installed pair.
        id = removeSuffixNew(id);
        if (componentType.equals(ComponentType.WIDGETS)) {
            Logger.log("CM_ renaming the updated WIDGETS id:" + id);
            File newFile = new File(Settings.getWidgetResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated WIDGETS newFile:" + newFile);
            File oldFile = new File(Settings.getWidgetResourcePath(id));
            Logger.log("CM_ renaming the updated WIDGETS oldFile:" + oldFile);
            Logger.log("CM_ renaming the updated WIDGETS newFile.isExits:" + FileUtils.isExits(newFile.getPath()));
            // Nothing is staged, so the installed folder is left untouched and false is returned.
            if (!FileUtils.isExits(newFile.getPath())) {
                return false;
            }
            // The installed folder is removed before the rename so the staged folder can take its
            // name.
            FileUtils.deleteDir(oldFile);
            // When the rename fails, the staged folder is kept and false is returned.
            boolean renamed = newFile.renameTo(new File(oldFile.getParent(), oldFile.getName()));
            Logger.log("CM_ is renamed widget:" + renamed);
            if (!renamed) {
                return false;
            }
            // Removes any staged folder still left under the temp name after a successful rename.
            if (FileUtils.isExits(Settings.getWidgetResourcePath(NEW + id)))
                FileUtils.deleteDir(new File(Settings.getWidgetResourcePath(NEW + id)));

        } else if (componentType.equals(ComponentType.PAGES)) {
            Logger.log("CM_ renaming the updated page id:" + id);
            File newFile = new File(FileManager.getPageResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated page newFile:" + newFile);
            File oldFile = new File(FileManager.getPageResourcePath(id));
            Logger.log("CM_ renaming the updated page oldFile:" + oldFile);
            Logger.log("CM_ renaming the updated page newFile.isExits:" + FileUtils.isExits(newFile.getPath()));
            if (!FileUtils.isExits(newFile.getPath())) {
                return false;
            }
            FileUtils.deleteDir(oldFile);
            boolean renamed = newFile.renameTo(new File(oldFile.getParent(), oldFile.getName()));
            Logger.log("CM_ is renamed page:" + renamed);
            if (!renamed) {
                return false;
            }
            if (FileUtils.isExits(FileManager.getPageResourcePath(NEW + id)))
                FileUtils.deleteDir(new File(FileManager.getPageResourcePath(NEW + id)));
        } else if (componentType.equals(ComponentType.APP)) {
            // The app manifest is a single file, so the staged file is renamed straight onto the
            // installed path without deleting it first.
            Logger.log("Coming here for renaming app ");
            File oldFile = new File(FileManager.getAppManifestFilePath());
            File newFile = new File(FileManager.getAppManifestBasePath() + NEW + "manifest.json");
            Logger.log("Coming here for renaming app 222 " + FileUtils.isExits(newFile.getPath()) + " path : " + newFile.getPath());
            if (!FileUtils.isExits(newFile.getPath())) {
                return false;
            }
            // The staged file is renamed onto the old manifest's path, replacing it. When the
            // rename fails, the old manifest is kept and false is returned.
            boolean renamed = newFile.renameTo(oldFile);
            Logger.log("CM_ is renamed app manifest:" + renamed);
            if (!renamed) {
                return false;
            }
        }
        // Also reached for THEME or any other type, where nothing is renamed.
        return true;
    }

    /**
     * Tags compared against componentType with equals.
     */
    public interface ComponentType {

        String APP = "app";
        String PAGES = "pages";
        String THEME = "theme";
        String WIDGETS = "widgets";

    }
}
