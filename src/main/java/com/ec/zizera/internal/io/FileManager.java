package com.ec.zizera.internal.io;

import android.content.Context;
import android.os.Environment;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.configuration.ZConstants;

import java.io.File;

/**
 * Locations of the app's files. The internal and the external repository are one directory
 * ("repository" under the app's external files dir, or under its files dir when no external
 * storage is available), so page file URLs always lie inside the external repository.
 * Directory paths without a trailing "/" are the repository roots; the others end in "/".
 */
public class FileManager {

    private static final String REPOSITORY_FOLDER = "repository";

    private static String sRepositoryPath;

    private FileManager() {
    }

    private static synchronized String getRepositoryPath() {
        if (sRepositoryPath == null) {
            Context context = ZizeraApplication.getContext();
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            sRepositoryPath = new File(base, REPOSITORY_FOLDER).getAbsolutePath();
        }
        return sRepositoryPath;
    }

    /**
     * True: the internal repository is the external one, so extracted data and assets stay
     * where they are.
     */
    public static boolean isDisableInternalMemory() {
        return true;
    }

    public static String getInternalRepositoryPath() {
        return getRepositoryPath();
    }

    public static String getExternalRepositoryPath() {
        return getRepositoryPath();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getPicturesDirectoryPath(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, name).getAbsolutePath();
    }

    /**
     * Name of the bundled app package, both in the assets and as the copied file.
     */
    public static String getAppPackageName() {
        return ZConstants.ZIZERA_APP_PACKAGE_FILENAME;
    }

    public static String getAppManifestBasePath() {
        return getInternalRepositoryPath() + "/app/";
    }

    public static String getAppManifestFilePath() {
        return getAppManifestBasePath() + ZConstants.MANIFEST_FILENAME;
    }

    public static String getAppPackageConfigFilePath() {
        return getAppManifestBasePath() + ZConstants.PACKAGE_CONFIG_FILENAME;
    }

    public static String getPageBasePath() {
        return getInternalRepositoryPath() + "/pages/";
    }

    public static String getPageResourcePath(String id) {
        return getPageBasePath() + id;
    }

    public static String getResourcesPath() {
        return getInternalRepositoryPath() + "/resources";
    }

    public static String getResourcesLocalBasePath() {
        return getResourcesPath() + "/";
    }

    public static String getAssetsLocalBasePath() {
        return Settings.getAssetBasePath() + "/";
    }

    /**
     * Directory of a model's data files, inside a sub directory per scope when scope is set.
     */
    public static String getDataFileDir(String model, String scope) {
        String dir = Settings.getDataBasePath(model);
        if (scope != null && scope.length() > 0) {
            dir = dir + scope + "/";
        }
        return dir;
    }

    /**
     * File holding the whole, unfiltered model.
     */
    public static String getModelConfigPath(String model) {
        return getModelConfigPath(model, null);
    }

    public static String getModelConfigPath(String model, String scope) {
        return getDataFileDir(model, scope) + ZConstants.DATA_FILENAME;
    }
}
