/*
 * On a fresh install, unpacks the repository zip bundled in the APK assets into internal storage
 * and loads the app manifest from it. The loaded manifest is stored in ZizeraApplication, its
 * distributions set the API base URLs through SettingsInitializer, and AppLoadEvents report
 * progress 0 at the start and 75 once a manifest is loaded.
 */
package com.ec.zizera.internal.controller;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import java.io.File;

public class AppInstaller {

    private Context mContext;

    public AppInstaller(Context context) {
        this.mContext = context;
    }

    public void start() {
        // Only a fresh install triggers the copy; on any other launch this call has no effect.
        if (Settings.isFreshInstall()) {
            moveRepositoryToStorage();
        }
    }

    private void moveRepositoryToStorage() {
        // All the work depends on an asset named after the app package existing at the asset root;
        // without it nothing is copied, no flag changes and no events are sent.
        if (FileUtils.isAssetFileExist(ZizeraApplication.getContext(), "", FileManager.getAppPackageName())) {
            Settings.isFreshInstall = false;
            Logger.showBreakupLoadingTime("moveRepositoryToStorage Start:");
            AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 0));
            Logger.log("App package zip file only is present in apk");
            FileUtils.copyRepositoryZipAndExtract(ZizeraApplication.getContext(), "", FileManager.getInternalRepositoryPath());

            File manifest = new File(FileManager.getAppManifestFilePath());
            // When the extracted repository has no manifest, the package config file is copied to
            // the manifest path instead; a failed copy is only logged.
            if(!manifest.exists()) {
                try {
                    File package_file = new File(FileManager.getAppPackageConfigFilePath());
                    if (package_file.exists()) {
                        FileUtils.copyFile(FileManager.getAppPackageConfigFilePath(), FileManager.getAppManifestFilePath());
                    }
                }catch (Exception ex){
                    Logger.error("package json file copy error:"+ex);
                }
            }
            // exists() queries the file system again, so a manifest created by the copy above is
            // seen here.
            if (manifest.exists()) {
                Manifest appManifest = new Manifest();
                appManifest.load(FileManager.getAppManifestFilePath());
                ZizeraApplication.setAppManifest(appManifest);

                if (appManifest.getDistributions() != null) {
                    SettingsInitializer.setApiBaseUrls(appManifest.getDistributions());
                }
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 75));
            }
            Logger.showBreakupLoadingTime("moveRepositoryToStorage End:");
        }
    }
}
