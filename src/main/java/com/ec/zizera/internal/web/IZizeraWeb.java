package com.ec.zizera.internal.web;

/**
 * Receives the native events a page sends through {@link ZJsHandler}.
 */
public interface IZizeraWeb {

    void zizeraNativeHandler(String nativeEvent);

}
