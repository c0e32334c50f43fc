/*
 * Declares the publication and product queries a publication service offers, with overloads for
 * different argument forms. Each query delivers its result through a DefaultServiceCallback rather
 * than a return value.
 */
package com.ec.zizera.ui.services;

import org.json.JSONObject;

public interface IPublicationService {


    void getPublicationsList(DefaultServiceCallback callBack);


    void getPublicationsList(String object, DefaultServiceCallback callBack);

    void getPublications(String lastRefresh, String publicationID, DefaultServiceCallback callBack);

    void getProductsDetails(String lastRefresh, DefaultServiceCallback callBack);

    void getProductsDetails(String product_list, String lastRefresh, DefaultServiceCallback callBack);

    void getProductsDetails(JSONObject lastRefresh, DefaultServiceCallback callBack);

    void getProductsDetails(JSONObject productArray, String immediate, DefaultServiceCallback callBack);

}
