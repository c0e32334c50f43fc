package com.ec.zizera.page;

/**
 * Kind of content a page shows. The manifest "type" is matched against the names, ignoring case.
 */
public enum PageContentType {
    HTML_CONTENT, NATIVE_CONTENT, HYBRID_CONTENT, WEB_CONTENT
}
