package com.ec.zizera.internal.event;

import org.json.JSONObject;

/**
 * A request to open, change to, close or refresh a page. PageLoadEventListener acts on it.
 */
public class PageLoadEvent {

    public enum EventType {
        OPEN,
        CHANGE_STATE,
        CLOSE,
        REFRESH
    }

    private String mPageId;
    private String mFragment;
    private JSONObject mParams;
    private Object mData;
    private EventType mType;

    public PageLoadEvent(String pageId, EventType type) {
        mPageId = pageId;
        mType = type;
    }

    public PageLoadEvent(String pageId, Object data, EventType type) {
        mPageId = pageId;
        mData = data;
        mType = type;
    }

    public PageLoadEvent(String pageId, String fragment, EventType type) {
        mPageId = pageId;
        mFragment = fragment;
        mType = type;
    }

    public PageLoadEvent(String pageId, String fragment, JSONObject params, EventType type) {
        mPageId = pageId;
        mFragment = fragment;
        mParams = params;
        mType = type;
    }

    public PageLoadEvent(String pageId, String fragment, JSONObject params, Object data, EventType type) {
        mPageId = pageId;
        mFragment = fragment;
        mParams = params;
        mData = data;
        mType = type;
    }

    public String getPageId() {
        return mPageId;
    }

    public String getFragment() {
        return mFragment;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public EventType getType() {
        return mType;
    }
}
