package com.ec.zizera.internal.event;

import android.app.Activity;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.UIEventListener;

import java.lang.ref.WeakReference;

/**
 * Per-activity bridge between application events and the callbacks a page registers for them.
 * While started it receives every ApplicationEvent (passed to execute) and every JSEvent (a page
 * adding or removing a callback). Both run on the UI thread.
 */
public abstract class EventListener {

    protected WeakReference<Activity> mActivityRef;

    private final UIEventListener<ApplicationEvent> mApplicationEventListener = new UIEventListener<ApplicationEvent>(ApplicationEvent.class) {
        @Override
        public void process(ApplicationEvent event) {
            execute(event);
        }
    };

    private final UIEventListener<JSEvent> mJSEventListener = new UIEventListener<JSEvent>(JSEvent.class) {
        @Override
        public void process(JSEvent event) {
            // No callback means the page removes its listeners for that name.
            if (event.getCallback() != null) {
                addEvent(event.getEventName(), event.getCallback());
            } else {
                removeEvent(event.getEventName());
            }
        }
    };

    public EventListener(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public abstract boolean isListening(String eventType);

    public abstract void addEvent(String event, EventCallback eventCallback);

    public abstract void removeEvent(String event);

    public abstract void clear();

    protected abstract void execute(ApplicationEvent event);

    /**
     * Starts receiving events. Calling it again while started changes nothing.
     */
    public void start() {
        AppEventDispatcher.listen(mApplicationEventListener);
        AppEventDispatcher.listen(mJSEventListener);
    }

    /**
     * Stops receiving events; the registered callbacks are kept.
     */
    public void pause() {
        AppEventDispatcher.ignore(mApplicationEventListener);
        AppEventDispatcher.ignore(mJSEventListener);
    }
}
