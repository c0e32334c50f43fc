/*
 * Hands out storage handlers by type. SQLDB calls share one lazily built JSONDbHandler held in a
 * static field, and FILE calls get a new JSONFileHandler each time. Any other type yields null.
 */
package com.ec.zizera.internal.db;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.io.File;

public final class ModelHandlerFactory {
    private static JSONDbHandler jsonDbHandler;
    private ModelHandlerFactory() {
        /**
         * Not allowed to create object
         */
    }
    public static ModelHandler getModelHandler(String scope, ModelHandler.TYPE storage_type) {
        if (storage_type== ModelHandler.TYPE.SQLDB) {
            if (jsonDbHandler==null) {
                try {
                    // Before the shared handler is first built, the external repository directory
                    // is created if absent; failures here are ignored, so construction still
                    // proceeds.
                    String fileLocation = FileManager.getExternalRepositoryPath();
                    File internalRoot = new File(fileLocation);
                    if (!internalRoot.exists()) {
                        internalRoot.mkdirs();
                        Logger.log("Directory Created -"+fileLocation);

                    }
                } catch (Exception e) {

                }
                jsonDbHandler = new JSONDbHandler(ZizeraApplication.getContext());
            }
            return jsonDbHandler;
        } else if (storage_type== ModelHandler.TYPE.FILE) {
            // scope matters only for FILE handlers; a null scope uses the no-argument constructor.
            if (scope!=null) {
                return new JSONFileHandler(scope);
            } else {
                return new JSONFileHandler();
            }
        }
        return null;
    }
}
