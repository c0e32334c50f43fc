package com.ec.zizera.exceptions;

import com.ec.zizera.internal.log.Logger;

/**
 * Logs uncaught exceptions, then passes them to the default handler that was installed when this
 * one was created.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public ExceptionHandler() {
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.error("Uncaught exception in thread " + thread.getName(), throwable);
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
