package com.ec.zizera.internal.event;

/**
 * Asks the activity showing the page (and fragment, when given) to close.
 */
public class ClosePageEvent {

    private String mPageId;
    private String mFragment;

    public ClosePageEvent(String pageId, String fragment) {
        mPageId = pageId;
        mFragment = fragment;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getFragment() {
        return mFragment;
    }
}
