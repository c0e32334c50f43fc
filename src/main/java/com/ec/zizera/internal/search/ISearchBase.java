package com.ec.zizera.internal.search;

import com.ec.zizera.ui.services.IServiceCallBack;

/**
 * One way of searching (offline index or online service). Results go to the callback.
 */
public interface ISearchBase {

    /**
     * @param pubId      publication id or scope to search in
     * @param inputValue the text to search for
     */
    void query(String pubId, String inputValue, IServiceCallBack callBack);

}
