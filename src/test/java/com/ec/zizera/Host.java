/*
 * Drives the app by calling step repeatedly. Each step drains the main looper and turns every
 * pending activity start, service start, permission request, finishing activity and newly set
 * WebView URL into the matching lifecycle call or callback, and it repeats until a pass changes
 * nothing. Activities are kept in start order, and the last one that is not finishing is the one
 * in front. A set records which controllers are paused and stopped, so each one is stopped once
 * and restarted when it comes back to the top. runUntil repeats step with short sleeps until a
 * condition holds or time runs out, and launch, invoke and the user-gesture methods are built on
 * it.
 */
package com.ec.zizera;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the program under Robolectric: starts the activities and services the
 * program asks for, answers permission requests as a user would, runs the main looper, and fires
 * a WebView's page callbacks once its URL is loaded (Robolectric's WebView loads nothing).
 */
public class Host {

    /**
     * NONE leaves a request pending. GRANT grants each permission. DENY and DENY_DONT_ASK_AGAIN
     * deny each permission, with the rationale flag on or off. INTERRUPT answers with empty
     * permission and result arrays.
     */
    public enum Answer { NONE, GRANT, DENY, DENY_DONT_ASK_AGAIN, INTERRUPT }

    /**
     * Public so a test can set the answer before the program asks; it is read each time
     * answerPermissions handles a new request.
     */
    public Answer permissionAnswer = Answer.GRANT;
    /**
     * Controllers in the order their activities were started; step removes finished ones, so after
     * a step the last entry is the front activity.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Keys made of the URL plus the WebView's identity hash. The same URL in a new WebView fires
     * callbacks again, while the same URL in the same WebView fires them only once.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * add returns false for a controller already here, which keeps pause and stop from running
     * twice; remove marks a stopped controller for restart.
     */
    private final java.util.Set<Object> stopped = new java.util.HashSet<>();

    /** Runs the content-server stand-in for a test, on the port that the app's settings (ZizeraConfig.json) name. */
    public static class Server extends org.junit.rules.ExternalResource {
        private ContentServer server;

        @Override
        protected void before() throws IOException {
            // Serves files from the stubs/content directory, resolved against the working
            // directory of the test run.
            server = ContentServer.start(18080, new File("stubs/content"));
        }

        @Override
        protected void after() {
            // Runs after the statement the rule wraps, so the next test starts its own server.
            server.stop();
        }

        public ContentServer get() {
            return server;
        }
    }

    /** The user has turned location on and granted it; the platform knows where the device is. */
    public void locate(double latitude, double longitude) {
        // Both fine and coarse location are granted, so code that checks either one passes without
        // asking.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager platform = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The global switch and the network provider are both turned on, and the fix is stored on
        // that provider, so its last known location returns these coordinates.
        shadowOf(platform).setLocationEnabled(true);
        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(platform).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    public Application app() {
        // Reads the application through ZizeraApplication's static context and casts its
        // application context.
        return (Application) ZizeraApplication.getContext().getApplicationContext();
    }

    /** Starts the launcher activity and runs until the entry page's WebView has loaded, or the program stops. */
    public Activity launch() {
        // The package manager gives the activity the manifest marks as launcher; start needs that
        // component to be set.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(launcher);
        // Stops when the front WebView has a URL, when no activity is left, or when a dialog shows
        // text, with a limit of 20 seconds.
        return runUntil(() -> webView(current()) != null && webView(current()).getUrl() != null
                || current() == null || !dialogText().isEmpty(), 20000);
    }

    /** The user turns the device to landscape: Android updates the configuration and hands the change to the activity in front. */
    public void turnToLandscape() {
        android.content.res.Configuration before = app().getResources().getConfiguration();
        android.content.res.Configuration turned = new android.content.res.Configuration(before);
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // Landscape is built from the current configuration by swapping width and height in dp.
        turned.screenWidthDp = before.screenHeightDp;
        turned.screenHeightDp = before.screenWidthDp;
        // diff gives the bit mask of changed fields that configurationChange expects.
        int changes = before.diff(turned);
        app().getResources().updateConfiguration(turned, app().getResources().getDisplayMetrics());
        // Only the front activity gets the change; activities behind it keep the old
        // configuration.
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == current()) {
                controller.configurationChange(turned, app().getResources().getDisplayMetrics(), changes);
            }
        }
        // Runs the looper work that the configuration change posted.
        step();
    }

    /** The user leaves the program: every activity finishes. */
    public void closeAll() {
        // A copy is iterated. finish only marks each activity; the following step pauses, stops,
        // destroys and removes it.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            controller.get().finish();
        }
        step();
    }

    /**
     * Polled after every step by runUntil, so it should return quickly.
     */
    public interface Condition { boolean met(); }

    /** Runs the host's part until the condition holds or the time is up; returns the activity in front. */
    public Activity runUntil(Condition condition, long millis) {
        // The deadline is wall-clock time and the condition is checked first, so at least one step
        // always runs and a condition met in the last round still counts. The front activity is
        // returned either way, so callers must check the condition themselves.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.met() || System.currentTimeMillis() > end) {
                return current();
            }
            try {
                // The 20 ms pause lets work on other threads move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and returns the front activity without checking
                // the condition again.
                return current();
            }
        }
    }

    /** One round: the main looper, started activities and services, permission answers, finished activities, page loads. */
    public void step() {
        // Moves the looper clock forward 100 ms first, so delayed messages due in that window run
        // on every step; this is how runUntil advances time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        boolean changed = true;
        // Starting or finishing an activity, or firing page callbacks, can post more work, so the
        // loop repeats until a whole pass changes nothing.
        while (changed) {
            changed = false;
            // idle runs only the messages already due; it does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowApplication shadowApp = shadowOf(app());
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                // Intents without a component are taken off the queue and dropped, since start
                // needs a class name.
                if (next.getComponent() != null) {
                    start(next);
                    changed = true;
                }
            }
            // Each service is created and given one start command; no reference is kept, so the
            // host never destroys it.
            while ((next = shadowApp.getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            // A copy is iterated because finished controllers are removed inside the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                // Permissions are answered before the finish check, so an activity that finishes
                // inside its result callback is torn down in the same pass.
                changed |= answerPermissions(activity);
                if (activity.isFinishing()) {
                    activities.remove(controller);
                    // An activity that was already stopped when another started over it is not
                    // paused and stopped again before destroy.
                    if (stopped.add(controller)) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                    changed = true;
                }
            }
            // A top controller in the stopped set means the activity above it has just finished,
            // so it is restarted and resumed, as on back navigation. A top that was never stopped
            // is left alone.
            if (!activities.isEmpty() && stopped.remove(activities.get(activities.size() - 1))) {
                activities.get(activities.size() - 1).restart().resume();
                changed = true;
            }
            WebView webView = webView(current());
            // Reloading the same URL in the same WebView fires nothing; a new URL, or a new
            // WebView, fires the successful-load callbacks once.
            if (webView != null && webView.getUrl() != null && !loaded.contains(webView.getUrl() + "@" + System.identityHashCode(webView))) {
                loaded.add(webView.getUrl() + "@" + System.identityHashCode(webView));
                shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
                changed = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // The class is looked up by name; an unknown class fails the test with
            // IllegalStateException.
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Every earlier activity is paused and stopped before the new one is built, so only
            // the newest is resumed.
            for (ActivityController<? extends Activity> previous : activities) {
                if (stopped.add(previous)) {
                    previous.pause().stop();
                }
            }
            // setup takes the activity through create, start, postCreate, resume and visible, so
            // it is in front when this returns.
            activities.add(Robolectric.buildActivity(clazz, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> clazz = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // onStartCommand receives no flags and start id 1.
            Robolectric.buildService(clazz, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean answerPermissions(Activity activity) {
        // Only an activity's latest request is seen, so a request that is replaced between steps
        // is never answered.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning the same request, so answered stops it from
        // being handled twice. With NONE the request stays pending, and a later step can answer it
        // once the answer has changed.
        if (request == null || answered.contains(request) || permissionAnswer == Answer.NONE) {
            return false;
        }
        answered.add(request);
        if (permissionAnswer == Answer.INTERRUPT) {
            // Empty arrays are the platform's form for an interrupted request.
            activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
            return true;
        }
        // For example, a request for two permissions under GRANT grants both in the shadow app and
        // reports results [0, 0], the value of PERMISSION_GRANTED.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (permissionAnswer == Answer.GRANT) {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
                // The rationale flag is true for DENY and false for DENY_DONT_ASK_AGAIN, so
                // shouldShowRequestPermissionRationale tells the two apart.
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                        request.requestedPermissions[i], permissionAnswer == Answer.DENY);
            }
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Requests already answered, across all activities, for the whole life of the host.
     */
    private final List<Object> answered = new ArrayList<>();

    public Activity current() {
        // Walks from the newest controller and skips finishing activities that step has not yet
        // removed; returns null when none is left.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    public static WebView webView(Activity activity) {
        // Depth-first from the decor view; returns the first WebView in child order, or null when
        // there is no activity or no WebView.
        return activity == null ? null : find(activity.getWindow().getDecorView(), WebView.class);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Source of callback ids, so each invoke uses a new one: cb1, cb2 and so on.
     */
    private int callbacks;

    /**
     * Calls a service as the page's JavaScript would, through the WebView's registered
     * zizeraJSInterface, and runs until the page has been answered; returns that answer's script.
     */
    public String invoke(String service, String method, String argsJson) {
        // The WebView is taken before sending, so the answer is looked for on that WebView even if
        // the front activity changes in the meantime.
        WebView webView = webView(current());
        String callbackId = "cb" + (++callbacks);
        send(service, method, argsJson, callbackId);
        // If no answer comes within 15 seconds, the return below gives null.
        runUntil(() -> answer(webView, callbackId) != null, 15000);
        return answer(webView, callbackId);
    }

    /** nativeInvoke(service, method, args[, callbackId]) on the page in front, as its script would call it. */
    public void send(String service, String method, String argsJson, String... callbackId) {
        // Finds the bridge by the name it was registered under on the front WebView; the call
        // fails when no such interface is there.
        Object bridge = shadowOf(webView(current())).getJavascriptInterface("zizeraJSInterface");
        List<Object> args = new ArrayList<>(java.util.Arrays.asList(service, method, argsJson));
        // With no callbackId the three-string nativeInvoke is chosen. For example, send("app",
        // "getDeviceConfig", "[]", "cb1") looks up nativeInvoke(String, String, String, String).
        args.addAll(java.util.Arrays.asList(callbackId));
        Class<?>[] types = new Class<?>[args.size()];
        java.util.Arrays.fill(types, String.class);
        try {
            // getMethod finds only public methods, and the argument types must match exactly, all
            // String here.
            bridge.getClass().getMethod("nativeInvoke", types).invoke(bridge, args.toArray());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String answer(WebView webView, String callbackId) {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Only the last script the WebView evaluated is checked, so the answer has to be the most
        // recent script. It matches when it contains the id in single quotes, such as 'cb3'.
        return script != null && script.contains("'" + callbackId + "'") ? script : null;
    }

    /** The texts of the dialog in front, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = null;
        // The last shown dialog that is still showing is used; ZProgressView dialogs are skipped
        // so a spinner does not count.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && !(shown instanceof com.ec.zizera.ui.dialogs.ZProgressView)) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    private static void texts(View view, StringBuilder text) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text goes on its own line and buttons get a " [button]" suffix,
            // giving for example "Retry?", "OK [button]" and "Cancel [button]" on three lines.
            text.append(((TextView) view).getText()).append(view instanceof android.widget.Button ? " [button]" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** What the screen shows: the activity, the WebView's URL, and any dialog's texts. */
    public String describe(Activity activity) {
        // The result reads, for example, "activity: " plus the class's simple name, then "webview:
        // " plus the URL when a WebView exists, then "dialog:" followed by its texts.
        StringBuilder out = new StringBuilder("activity: ").append(activity == null ? "none" : activity.getClass().getSimpleName());
        WebView webView = webView(activity);
        if (webView != null) {
            out.append("\nwebview: ").append(webView.getUrl());
        }
        String dialog = dialogText();
        if (!dialog.isEmpty()) {
            out.append("\ndialog:\n").append(dialog);
        }
        return out.toString();
    }
}
