/*
 * Batches JavaScript calls into one script and runs it in the web view on the UI thread. Each
 * invoke adds a message under the queue's lock, then drains the whole queue into a single string.
 * Every call except the last is wrapped in try/finally, so a call that throws does not stop the
 * calls after it. If the activity is gone or finishing, or the web view has been cleared, the
 * drained script is dropped.
 */
package com.ec.zizera.internal.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * queues up js methods calls to webview for execution
 */
class JSMethodInvocationQueue {

    private LinkedList<JSMessage> queue = new LinkedList<>();
    /**
     * The web view and activity are held weakly so that this queue does not keep them alive; every
     * use goes through get() and checks for null.
     */
    WeakReference<ZizeraWebView> webView;
    WeakReference<Activity> activity;

    public JSMethodInvocationQueue(ZizeraWebView webView, Activity activity) {
        this.webView = new WeakReference<>(webView);
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Invoke the methodName method in the javascript in {@link ZizeraWebView}
     *
     * @param message {@link JSMethodInvocationQueue.JSMessage} message to invoke JS methods.
     */
    public void invoke(@NonNull JSMessage message) {
        // The lock covers both the add and the drain, so concurrent callers cannot interleave and
        // each message is removed only once.
        synchronized (this) {
            queue.add(message);
            onMessageAvailableInQueue();
        }
    }

    private void onMessageAvailableInQueue() {
        // Every invoke drains the queue under the same lock, so only the newly added message is
        // waiting here.
        final String webUrl = popAndEncodeFromQueueAsString();
        Logger.log("Trying to load " + webUrl);
        if (webUrl != null && activity.get() != null && !activity.get().isFinishing()) {
            activity.get().
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (webView.get() != null) {
                                webView.get().evaluateJS(webUrl);
                            }
                        }
                    });
        }
    }

    // fetch all the messages in the queue and output it as a single JS script
    private String popAndEncodeFromQueueAsString() {
        if (queue.isEmpty()) {
            return null;
        }
        StringBuilder script = new StringBuilder();
        int numMessagesToSend = queue.size();
        for (int i = 0; i < numMessagesToSend; i++) {
            JSMessage message = queue.removeFirst();
            // For three messages a, b and c this builds try{a}finally{try{b}finally{c, and the
            // later loop adds the two closing braces.
            if (i + 1 == numMessagesToSend) {
                script.append(message.encode());
            } else {
                script.append("try{");
                script.append(message.encode());
                script.append("}finally{");
            }
        }
        Logger.log("WebView numMessagesToSend=" + numMessagesToSend);

        for (int i = 1; i < numMessagesToSend; i++) {
            script.append('}');
        }

        return script.toString();
    }

    /**
     * Represents a javascript method call with its arguments
     */
    public static class JSMessage {
        private Object[] arguments;
        private String encodedMessage;
        private String method;

        public JSMessage(@NonNull String methodName, @NonNull Object... args) {
            this.arguments = args;
            this.method = methodName;
        }

        public int length() {
            return encode().length();
        }

        /**
         * The encoding is cached after the first call. Backslashes are escaped first so that the
         * backslashes added for quotes and line breaks are not doubled. Every argument becomes a
         * quoted string through toString(), so f with the arguments it's and 5 becomes
         * f('it\'s','5');.
         */
        public String encode() {
            if (encodedMessage == null) {
                StringBuilder build = new StringBuilder();
                build.append(method + "(");

                for (int i = 0; i < arguments.length; i++) {
                    Logger.log("Appending argument:" + arguments[i]);
                    String escaped = arguments[i].toString();
                    escaped = escaped.replace("\\", "\\\\");
                    escaped = escaped.replace("'", "\\'");
                    escaped = escaped.replace("\n", "\\n");
                    escaped = escaped.replace("\r", "\\r");

                    Logger.log("Appending escaped :" + escaped);
                    build.append("'" + escaped + "'");
                    if (i < arguments.length - 1) {
                        build.append(",");
                    }
                }
                build.append(");");
                encodedMessage = build.toString();
            }
            return encodedMessage;
        }
    }
}
