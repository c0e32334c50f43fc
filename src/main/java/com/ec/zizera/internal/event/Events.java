/*
 * Keeps one dispatcher-registered wrapper per event name by wrapping the caller's
 * ZizeraEventListener in a UIEventListener that is typed to the event class the name maps to, and
 * registers the wrapper with AppEventDispatcher. The map of name to wrapper is static, so a
 * registration made through one Events instance can be removed through another. ignore and
 * ignoreAllEvents unregister wrappers and drop their map entries. notify turns some known names
 * into event objects before dispatch. Wrappers for names starting with "app.publication" or
 * "app.update" filter by event name, so several names can share one event class without receiving
 * each other's events.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Events {

    /**
     * Shared by all instances. Maps an event name to the wrapper registered for it, and ignore
     * needs that same object to unregister it.
     */
    private static HashMap<String, Object> eventsListenerMap = new HashMap<String, Object>();

    public static final String APP_PREFERENCE_CHANGE = "app.preference.change";
    public static final String APP_UPDATES = "app.updates";
    public static final String APP_UPDATE_CHECK = "app.update.check";
    public static final String APP_UPDATE_CANCEL = "app.update.cancel";
    public static final String APP_UPDATE_APPLY = "app.update.apply";
    public static final String APP_UPDATE_PROGRESS = "app.update.progress";
    public static final String APP_UPDATE_FAILED = "app.update.failed";
    public static final String APP_UPDATE_COMPLETED = "app.update.completed";
    public static final String APP_PAGE_REFRESH = "app.page.refresh";
    public static final String APP_ERROR = "app.error";



    /**
     * No map entry is made here, so ignore and ignoreAllEvents cannot find this object through the
     * map.
     */
    public void listenTo(Object listenerObject) {
        AppEventDispatcher.listen(listenerObject);
    }

    public void listenTo(final String eventName, final ZizeraEventListener listener) {
        // True only when a wrapper is stored for the name and the dispatcher still reports it as
        // registered. A second listener for a live name is then not attached, while a stale entry
        // is replaced by a new wrapper.
        boolean alreadyListening = (eventsListenerMap.containsKey(eventName) && AppEventDispatcher.isListening(eventsListenerMap.get(eventName)));
        // Branch order matters: the prefix checks use case-sensitive startsWith, while the
        // APP_ERROR check ignores case. For example, "app.update.progress" gets an AppUpdatesEvent
        // wrapper, "app.error" gets the error wrapper and "app.preference.change" falls through to
        // the last branch.
        if (!alreadyListening && eventName.startsWith("app.publication")) {
            UIEventListener<ApplicationEvent> eventListener = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
                @Override
                public void process(final ApplicationEvent event) {
                    // Every ApplicationEvent reaches this wrapper, so this case-insensitive name
                    // check passes on only the events for this name.
                    if (eventName.equalsIgnoreCase(event.getEventName()))
                        listener.process(event);
                }
            };
            eventsListenerMap.put(eventName, eventListener);
            AppEventDispatcher.listen(eventListener);
        } else if (!alreadyListening && eventName.startsWith("app.update")) {
            UIEventListener<AppUpdatesEvent> eventListener = new UIEventListener<AppUpdatesEvent>(AppUpdatesEvent.class) {
                @Override
                public void process(final AppUpdatesEvent event) {
                    if (eventName.equalsIgnoreCase(event.getEventName()))
                        listener.process(event);
                }
            };
            eventsListenerMap.put(eventName, eventListener);
            AppEventDispatcher.listen(eventListener);
        } else if (!alreadyListening && eventName.equalsIgnoreCase(APP_ERROR)) {
            UIEventListener<ApplicationErrorEvent> eventListener = new UIEventListener<ApplicationErrorEvent>(ApplicationErrorEvent.class) {
                @Override
                public void process(final ApplicationErrorEvent event) {
                    // There is no name check here: every ApplicationErrorEvent is forwarded.
                    listener.process(event);
                }
            };
            eventsListenerMap.put(eventName, eventListener);
            AppEventDispatcher.listen(eventListener);
        } else if (!alreadyListening) {
            UIEventListener<ApplicationEvent> eventListener = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
                @Override
                public void process(final ApplicationEvent event) {
                    listener.process(event);
                }
            };
            eventsListenerMap.put(eventName, eventListener);
            AppEventDispatcher.listen(eventListener);
        }
    }

    /**
     * If a wrapper is stored, it is unregistered and its entry removed; otherwise the raw name
     * goes to the dispatcher. Any exception is swallowed, so the caller gets no sign of failure.
     */
    public void ignore(final String eventName) {
        try {
            if(eventsListenerMap.containsKey(eventName)){
                AppEventDispatcher.ignore(eventsListenerMap.get(eventName));
                eventsListenerMap.remove(eventName);
            }  else {
                AppEventDispatcher.ignore(eventName);
            }
        } catch (Exception e) {

        }
    }

    public void ignoreAllEvents() {

        try {
            // iterate over a copy, since ignore() removes entries from the map
            for(String key : new ArrayList<String>(eventsListenerMap.keySet())) {
                ignore(key);
            }
            // Because ignore swallows its own failures, a key whose dispatcher call threw is still
            // in the map at this point; clear removes it anyway.
            eventsListenerMap.clear();
        } catch (Exception e) {

        }
    }

    /**
     * The argument must be a String: anything else throws ClassCastException, and null throws at
     * equalsIgnoreCase. The three update control names become an ApplicationEvent,
     * APP_PAGE_REFRESH becomes a RefreshWebViewEvent, and any other string is dispatched as it is.
     */
    public void notify(Object object) {
        String eventName = (String) object;

        if (eventName.equalsIgnoreCase(APP_UPDATE_APPLY) || eventName.equalsIgnoreCase(APP_UPDATE_CHECK) || eventName.equalsIgnoreCase(APP_UPDATE_CANCEL)) {
            // object.toString() keeps the caller's exact case, for example "APP.UPDATE.CHECK",
            // which a listener's case-insensitive filter still matches.
            AppEventDispatcher.notify(new ApplicationEvent(object.toString(), ""));
        } else if (eventName.equalsIgnoreCase(APP_PAGE_REFRESH)) {
            AppEventDispatcher.notify(new RefreshWebViewEvent());
        } else {
            AppEventDispatcher.notify(object);
        }
    }

}
