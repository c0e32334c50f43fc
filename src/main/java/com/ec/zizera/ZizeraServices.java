package com.ec.zizera;

import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.ui.services.NotificationProvider;
import com.ec.zizera.ui.services.ZizeraAnalyticsService;
import com.ec.zizera.ui.services.ZizeraAppCounterService;
import com.ec.zizera.ui.services.ZizeraAppService;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.ec.zizera.ui.services.ZizeraObjectService;
import com.ec.zizera.ui.services.ZizeraPublicationService;
import com.ec.zizera.ui.services.ZizeraResourceService;
import com.ec.zizera.ui.services.ZizeraSearchService;
import com.ec.zizera.ui.services.ZizeraShareService;

/**
 * Static registry and factory for the SDK services.
 */
public class ZizeraServices {

    /**
     * Service types available in the SDK
     * ANALYTICS :: Analytic service
     * APP :: General app related service
     * RESOURCES :: Resource service
     * NOTIFICATIONS :: Notification service
     * OBJECTS :: Object service
     */
    public enum ServiceType {
        ANALYTICS,
        SHARE,
        APP,
        RESOURCES,
        NOTIFICATIONS,
        OBJECTS,
        COUNTER,
        SEARCH,
        PUBLICATIONS
    }

    ;

    /**
     * Register different types of services to the ZizeraApp
     *
     * @param serviceType
     * @param object
     */
    public static void registerServiceType(ServiceType serviceType, Object object) {
        // Only ANALYTICS, SHARE and NOTIFICATIONS are handled; every other type is ignored. A
        // tracker is added only if it is an AnalyticsBaseTracker and analytics is enabled.
        // Otherwise it is dropped without notice.
        if (serviceType == ServiceType.ANALYTICS) {
            //      Note:: ATTENTION!!!  This code is crucial for Analytics module. Make sure to test before merging.
            if (object instanceof AnalyticsBaseTracker && ZizeraApp.BuildConfig.isAnalyticsEnabled ) {
                AnalyticsManager.addTracker((AnalyticsBaseTracker) object);
            }
        } else if (serviceType == ServiceType.SHARE) {
            // The object is cast without a type check, so anything other than a ShareProvider
            // throws ClassCastException.
            ZizeraShareService.registerProvider((ShareProvider) object);
        } else if (serviceType == ServiceType.NOTIFICATIONS) {
            // A notification provider is registered only if it is a NotificationProvider and
            // notifications are enabled in the build config.
            if (object instanceof NotificationProvider){
                if(ZizeraApp.BuildConfig.isNotificationEnabled) {
                    ZizeraNotificationService.registerService((NotificationProvider) object);
                }
            }
        }
    }


    /**
     * Method to get the service by service type
     *
     * @param serviceType
     * @return
     */
    public static Object getService(ServiceType serviceType) {
        // Each call builds a new service object, and nothing is cached. Exceptions from a
        // constructor are swallowed and give null, as does a null type.
        Object service = null;
        try {
            if (serviceType == ServiceType.ANALYTICS) {
                service = new ZizeraAnalyticsService();
            } else if (serviceType == ServiceType.APP) {
                service = new ZizeraAppService();
            } else if (serviceType == ServiceType.RESOURCES) {
                service = new ZizeraResourceService();
            } else if (serviceType == ServiceType.NOTIFICATIONS) {
                service = new ZizeraNotificationService();
            } else if (serviceType == ServiceType.OBJECTS) {
                service = new ZizeraObjectService();
            } else if (serviceType == ServiceType.COUNTER) {
                service = new ZizeraAppCounterService();
            } else if (serviceType == ServiceType.SHARE) {
                service = new ZizeraShareService();
            } else if (serviceType == ServiceType.SEARCH) {
                service = new ZizeraSearchService();
            } else if (serviceType == ServiceType.PUBLICATIONS) {
                service = new ZizeraPublicationService();
            }
        } catch (Exception e) {

        }
        return service;
    }

    /**
     * Returns instance of ZizeraAppService
     *
     * @return
     */
    public static ZizeraAppService getAppService() {
        // Each typed getter asks for the type whose branch builds that class, so the cast matches.
        // The getter returns null only when getService does.
        return (ZizeraAppService) ZizeraServices.getService(ServiceType.APP);
    }

    /**
     * Returns instance of ZizeraShareService
     *
     * @return
     */
    public static ZizeraShareService getShareService() {
        return (ZizeraShareService) ZizeraServices.getService(ServiceType.SHARE);
    }

    /**
     * Returns instance of ZizeraAppCounterService
     *
     * @return
     */
    public static ZizeraAppCounterService getCounterService() {
        return (ZizeraAppCounterService) ZizeraServices.getService(ServiceType.COUNTER);
    }


    /**
     * Returns instance of ZizeraAnalyticsService
     *
     * @return
     */
    public static ZizeraAnalyticsService getAnalyticsService() {
        return (ZizeraAnalyticsService) ZizeraServices.getService(ServiceType.ANALYTICS);
    }

    /**
     * Returns instance of ZizeraResourceService
     *
     * @return
     */
    public static ZizeraResourceService getResourceService() {
        return (ZizeraResourceService) ZizeraServices.getService(ServiceType.RESOURCES);
    }

    /**
     * Returns instance of ZizeraNotificationService
     *
     * @return
     */
    public static ZizeraNotificationService getNotificationService() {
        return (ZizeraNotificationService) ZizeraServices.getService(ServiceType.NOTIFICATIONS);
    }

    /**
     * Returns instance of ZizeraObjectService
     *
     * @return
     */
    public static ZizeraObjectService getObjectService() {
        return (ZizeraObjectService) ZizeraServices.getService(ServiceType.OBJECTS);
    }

    /**
     * Returns instance of ZizeraSearchService
     *
     * @return
     */
    public static ZizeraSearchService getSearchService() {
        return (ZizeraSearchService) ZizeraServices.getService(ServiceType.SEARCH);
    }

    /**
     * Returns instance of ZizeraPublicationService
     *
     * @return
     */
    public static ZizeraPublicationService getPublicationService() {
        return (ZizeraPublicationService) ZizeraServices.getService(ServiceType.PUBLICATIONS);
    }


}
