/*
 * Tracks the active page of a displayed publication and forwards annotation and page-change events
 * to handlers the caller registers. Either register method subscribes one listener to the app
 * event dispatcher. That listener checks each ApplicationEvent's name and routes annotation events
 * to the annotation handler. For page-change events it first rebuilds publicationPage from the
 * event data, then calls the page-change listener. destroy unsubscribes the listener and clears
 * the page and both handlers, so the object must be registered again before it reports events.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Publication {

    PublicationPage publicationPage;
    private ZizeraAnnotationHandler mAnnotationHandler;
    private ZizeraPageChangeListener mPageChangeHandler;


    UIEventListener<ApplicationEvent> uiListenerCheckDeviceEvent = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
        @Override
        public void process(ApplicationEvent event) {
            try {
                // Event data is cast to JSONObject. Any exception, such as a failed cast or a
                // missing "type" key, is caught below and only logged, so the event is dropped.
                if (event.getEventName().equals(DeviceEvent.PUBLICATION_ANNOTATION.toString())) {
                    JSONObject eventData = (JSONObject) event.getData();
                    mAnnotationHandler.handle(eventData.getString("type"), (JSONObject) event.getData());
                } else if (event.getEventName().equals(DeviceEvent.PUBLICATION_PAGE_CHANGE.toString())) {
                    JSONObject eventData = (JSONObject) event.getData();
                    // Each page change replaces the previous page object. "product" is required,
                    // since getJSONArray throws when it is absent, while both page IDs are
                    // optional.
                    publicationPage = new PublicationPage(eventData.getJSONArray("product"), eventData);
                    publicationPage.setPageObject(eventData);
                    if (eventData.has("to_page_id"))
                        publicationPage.setCurrentPage(eventData.getString("to_page_id"));
                    if (eventData.has("from_page_id"))
                        publicationPage.setFromPage(eventData.getString("from_page_id"));

                    // The listener receives the raw event data, not the rebuilt page; callers read
                    // the page through getActivePage.
                    mPageChangeHandler.onPageChanged((JSONObject) event.getData());
                }
            } catch (Exception e) {
                Logger.error("uiListenerCheckDeviceEvent:Exception:" + e);
            }

        }

    };

    public PublicationPage getActivePage() {
        return publicationPage;
    }

    public JSONObject getTOCObject() {
        // Returns a new empty object on every call.
        return new JSONObject();
    }


    public void registerAnnotationHandler(ZizeraAnnotationHandler handler) {

        mAnnotationHandler = handler;
        AppEventDispatcher.listen(uiListenerCheckDeviceEvent);
    }

    public void registerPageChangeListener(ZizeraPageChangeListener aListener) {

        mPageChangeHandler = aListener;
        // Starts from an empty page so getActivePage returns non-null before the first page change
        // arrives.
        publicationPage = new PublicationPage();
        AppEventDispatcher.listen(uiListenerCheckDeviceEvent);

    }

    public void destroy() {

        AppEventDispatcher.ignore(uiListenerCheckDeviceEvent);
        publicationPage = null;
        mAnnotationHandler = null;
        mPageChangeHandler = null;
    }

    public class PublicationPage {
        String currentPage;
        String fromPage;
        /**
         * Defaults to an empty array and object, so a page built with the no-arg constructor
         * yields empty products and page data rather than null.
         */
        JSONArray pageProducts = new JSONArray();

        public PublicationPage() {
        }

        String label;
        JSONObject pageObject = new JSONObject();

        public PublicationPage(JSONArray jsonArray, JSONObject pageObject) {
            this.pageProducts = jsonArray;
            this.pageObject = pageObject;
        }

        public String getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(String currentPage) {
            this.currentPage = currentPage;
        }

        public String getFromPage() {
            return fromPage;
        }

        public void setFromPage(String fromPage) {
            this.fromPage = fromPage;
        }

        public JSONObject getPageObject() {
            return pageObject;
        }

        public void setPageObject(JSONObject pageObject) {
            this.pageObject = pageObject;
        }

        public JSONArray getProducts() {
            return pageProducts;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

}
