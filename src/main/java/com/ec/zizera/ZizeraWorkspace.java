/*
 * Clears the application's stored data on the device: the manifest file, the resources and assets
 * directories, or the whole external repository, each removed only when its path exists. Methods
 * that drop the manifest also null it in both ZizeraApplication and AppManager, so the in-memory
 * state matches the disk. delete() also sets Settings.isFreshInstall. localPath is filled from the
 * internal repository path at construction, and none of the delete methods use it.
 */
package com.ec.zizera;

import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import java.io.File;

/**
 * Workspace - which holds the relative structure of the application on the sd card.
 */

public class ZizeraWorkspace {
    public String localPath = "";

    public ZizeraWorkspace() {
        localPath = FileManager.getInternalRepositoryPath();
    }

    /**
     * Returns false if getting the path, deleting the file or clearing the two manifest references
     * throws. On success both references are null even when no file existed.
     */
    public boolean deleteAppManifest() {
        try {
            String manifestPath = FileManager.getAppManifestFilePath();
            if (FileUtils.isExits(manifestPath))
                FileUtils.deleteFile(manifestPath);

            ZizeraApplication.setAppManifest(null);
            AppManager.setManifest(null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    public boolean deleteResources() {
        String resourcesPath = FileManager.getResourcesLocalBasePath();
        if (FileUtils.isExits(resourcesPath))
            FileUtils.deleteDir(new File(resourcesPath));
        return true;
    }


    public boolean deleteAssets() {
        String assetsPath = FileManager.getAssetsLocalBasePath();
        if (FileUtils.isExits(assetsPath))
            FileUtils.deleteDir(new java.io.File(assetsPath));
        return true;
    }


    public boolean delete() {
        boolean status = true;
        try {
            String pathToDelete = FileManager.getExternalRepositoryPath();
            if (FileUtils.isExits(pathToDelete)) {
                FileUtils.deleteDir(new java.io.File(pathToDelete));
            }
            ZizeraApplication.setAppManifest(null);
            AppManager.setManifest(null);
            Settings.isFreshInstall = true;
        } catch (Exception e) {
            Logger.error("deleteWorkspace error:" + e);
            status = false;
        }
        return status;
    }

    public boolean deleteUserData() {
        return true;
    }


}
