package com.ec.zizera.internal.event.listener;

import android.app.Activity;
import android.os.Bundle;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.event.ClosePageEvent;
import com.ec.zizera.internal.event.LaunchActivityEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraLifecycleDelegate;

import org.json.JSONObject;

/**
 * The app-wide listener that turns page requests into activities and page loads:
 * <ul>
 * <li>OPEN starts the activity of the page's state on top of the current one;</li>
 * <li>CHANGE_STATE loads the page in the current activity when it is already the right one and
 * shows a web view, otherwise starts that activity and finishes the current one;</li>
 * <li>CLOSE asks the activity showing the page to close;</li>
 * <li>REFRESH reloads the current web view when it shows the page.</li>
 * </ul>
 */
public class PageLoadEventListener {

    private static final String TAG = "PageLoad:";

    private static final UIEventListener<PageLoadEvent> sPageLoadListener = new UIEventListener<PageLoadEvent>(PageLoadEvent.class) {
        @Override
        public void process(PageLoadEvent event) {
            Logger.log(TAG + event.getType() + " " + event.getPageId() + " , " + event.getFragment() + " , " + event.getParams());
            switch (event.getType()) {
                case OPEN:
                    AppEventDispatcher.notify(new LaunchActivityEvent(StateHandler.getInstance().getActivity(event.getPageId()),
                            getExtras(event), false));
                    break;
                case CHANGE_STATE:
                    changeState(event);
                    break;
                case CLOSE:
                    AppEventDispatcher.notify(new ClosePageEvent(event.getPageId(), event.getFragment()));
                    break;
                case REFRESH:
                    ZizeraLifecycleDelegate delegate = getWebViewDelegate(ZizeraApplication.getActivity());
                    if (delegate != null && event.getPageId().equals(delegate.getCurrentPageId())) {
                        delegate.getWebView().reload(0);
                    }
                    break;
            }
        }
    };

    /**
     * Registers the listener. Only the first call has an effect.
     */
    public static void init() {
        AppEventDispatcher.listen(sPageLoadListener);
    }

    private static void changeState(PageLoadEvent event) {
        Class<?> target = StateHandler.getInstance().getActivity(event.getPageId());
        Activity current = ZizeraApplication.getActivity();
        ZizeraLifecycleDelegate delegate = getWebViewDelegate(current);

        if (delegate != null && current.getClass().equals(target)) {
            // Same activity class with a web view: load the page in place.
            boolean samePage = event.getPageId().equals(delegate.getCurrentPageId())
                    && String.valueOf(event.getParams()).equals(String.valueOf(delegate.getCurrentParams()));
            delegate.setCurrentPageId(event.getPageId());
            delegate.setCurrentFragment(event.getFragment());
            delegate.setParams(event.getParams());
            if (samePage && event.getFragment() != null) {
                delegate.getWebView().loadFragment(event.getFragment());
            } else {
                delegate.loadUrl();
            }
        } else {
            AppEventDispatcher.notify(new LaunchActivityEvent(target, getExtras(event), true));
        }
    }

    /**
     * The delegate of the activity when it is a ZizeraActivity showing a web view, else null.
     */
    private static ZizeraLifecycleDelegate getWebViewDelegate(Activity activity) {
        if (activity instanceof ZizeraActivity) {
            ZizeraLifecycleDelegate delegate = ((ZizeraActivity) activity).mLifecycleDelegate;
            if (delegate != null && delegate.getWebView() != null) {
                return delegate;
            }
        }
        return null;
    }

    /**
     * The extras the started activity's delegate reads: pageID, subState and parameters.
     */
    private static Bundle getExtras(PageLoadEvent event) {
        Bundle extras = new Bundle();
        extras.putString("pageID", event.getPageId());
        extras.putString("subState", event.getFragment());
        JSONObject params = event.getParams();
        extras.putString("parameters", params != null ? params.toString() : null);
        return extras;
    }
}
