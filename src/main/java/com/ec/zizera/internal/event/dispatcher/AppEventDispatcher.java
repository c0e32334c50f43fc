package com.ec.zizera.internal.event.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.event.listener.UIEventListener;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Delivers events to the listeners registered for the event's class.
 * <p/>
 * UIEventListeners run on the main thread: at once when notify is called on it, otherwise posted
 * to the main looper. BackgroundEventListeners run one after another on a single background
 * thread. The listeners an event goes to are fixed when notify is called, so a listener may
 * listen or ignore (itself included) while an event is being delivered.
 */
public final class AppEventDispatcher {

    private static final String TAG = "AppEventDispatcher:";

    /**
     * Event class to its listeners, in registration order.
     */
    private static final ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Object>> sListeners =
            new ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Object>>();

    private static final ExecutorService sBackgroundExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AppEventDispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AppEventDispatcher() {
    }

    /**
     * Registers a UIEventListener or BackgroundEventListener. A listener already registered is not
     * added again.
     */
    public static void listen(Object listener) {
        Class<?> eventClass = getEventClass(listener);
        if (eventClass == null) {
            Logger.log(TAG + "not an event listener: " + listener);
            return;
        }
        synchronized (sListeners) {
            CopyOnWriteArrayList<Object> listeners = sListeners.get(eventClass);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<Object>();
                sListeners.put(eventClass, listeners);
            }
            if (indexOf(listeners, listener) < 0) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Unregisters the listener. Anything that is not registered, a String included, is left alone.
     */
    public static void ignore(Object listener) {
        synchronized (sListeners) {
            for (CopyOnWriteArrayList<Object> listeners : sListeners.values()) {
                int index = indexOf(listeners, listener);
                if (index >= 0) {
                    listeners.remove(index);
                }
            }
        }
    }

    public static boolean isListening(Object listener) {
        for (CopyOnWriteArrayList<Object> listeners : sListeners.values()) {
            if (indexOf(listeners, listener) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the event to the listeners registered for its exact class. Events nobody listens to,
     * such as a plain String, are dropped. May be called from any thread.
     */
    public static void notify(final Object event) {
        CopyOnWriteArrayList<Object> listeners = sListeners.get(event.getClass());
        if (listeners == null) {
            return;
        }

        final List<Object> uiListeners = new ArrayList<Object>();
        final List<Object> backgroundListeners = new ArrayList<Object>();
        for (Object listener : listeners) {
            if (listener instanceof UIEventListener) {
                uiListeners.add(listener);
            } else {
                backgroundListeners.add(listener);
            }
        }

        if (!uiListeners.isEmpty()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(uiListeners, event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(uiListeners, event);
                    }
                });
            }
        }

        if (!backgroundListeners.isEmpty()) {
            sBackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    deliver(backgroundListeners, event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(List<Object> listeners, Object event) {
        for (Object listener : listeners) {
            try {
                if (listener instanceof UIEventListener) {
                    ((UIEventListener<Object>) listener).process(event);
                } else {
                    ((BackgroundEventListener<Object>) listener).process(event);
                }
            } catch (Exception e) {
                Logger.error(TAG + "listener failed on " + event.getClass().getName(), e);
            }
        }
    }

    private static Class<?> getEventClass(Object listener) {
        if (listener instanceof UIEventListener) {
            return ((UIEventListener<?>) listener).getEventClass();
        } else if (listener instanceof BackgroundEventListener) {
            return ((BackgroundEventListener<?>) listener).getEventClass();
        }
        return null;
    }

    /**
     * Position of the listener in the list, compared by identity, or -1.
     */
    private static int indexOf(CopyOnWriteArrayList<Object> listeners, Object listener) {
        Object[] snapshot = listeners.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            if (snapshot[i] == listener) {
                return i;
            }
        }
        return -1;
    }
}
