/*
 * Registers this instance with the app-wide event dispatcher and removes it again; the class given
 * goes to the superclass.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;

public abstract class JobListener<T> extends BackgroundEventListener<T> {
    Class<?> clazz;

    public JobListener(Class<?> clazz) {
        super(clazz);
    }

    /**
     * Passes this instance itself, so stopListening on the same object undoes it.
     */
    public void startListening() {
        AppEventDispatcher.listen(JobListener.this);
    }

    public void stopListening() {
        AppEventDispatcher.ignore(JobListener.this);
    }
}
