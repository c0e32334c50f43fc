/*
 * Tracks overlay layers requested by name, of which only the social-media like-button layer can be
 * created. create checks the client name, parses the layer JSON through the inner getFBElements
 * class and, when an element has the like-button type, records the layer as shown in a static map
 * shared by every instance. hide, show and remove then look the name up in lower case and change
 * or drop that map entry, replying true or false through the callback.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ZizeraLayerService implements ILayerService {

    /**
     * JSON keys read by parseElements; being instance fields, they reach the inner getFBElements
     * class through its enclosing instance.
     */
    final String TAG_TYPE = "type", TAG_ELEMENTS = "elements", TAG_STYLE = "style",
            TAG_TOP = "top", TAG_LEFT = "left", TAG_WIDTH = "width", TAG_HEIGHT = "height",
            TAG_ZINDEX = "z-index", TAG_POSITION = "position", TAG_ATTRIBUT = "attributes", TAG_URL = "url",
            TAG_BOTTOM = "bottom", TAG_RIGHT = "right", TAG_CONTEXT = "context",
            FB_DEFAULT_XPOS = "0", FB_DEFAULT_YPOS = "0";
    /**
     * The element type that must be found, ignoring case and surrounding spaces, for creation to
     * succeed.
     */
    static final String FB_LIKEBUTTON_ID = "zizera.fblike.button";
    /**
     * The only client name create accepts, compared ignoring case; it is also the map key, already
     * in lower case, which is why lookups lower their argument.
     */
    static final String FB_LAYER_ID = "socialmedia";
    /**
     * The layers created, by client name, and whether each is shown.
     */
    private static final Map<String, Boolean> sLayers = new HashMap<String, Boolean>();

    @Override
    public void create(String clientName, JSONObject layerJson,
                       DefaultServiceCallback callback) {

        try {
            // Any other name or a null layerJson replies false; a null clientName throws, and the
            // catch also replies false.
            if (layerJson != null && clientName.equalsIgnoreCase(FB_LAYER_ID)) {            //Get the Value For the tags(like url,style and height)
                createFBlikeView(layerJson, callback);
            } else {
                if (callback != null) callback.setData(false);
            }
        } catch (Exception e) {
            if (callback != null) callback.setData(false);
        }

    }

    private void createFBlikeView(JSONObject layerJson,
                                  DefaultServiceCallback callback) {
        try {
            // parseElements returns a new object, so this instance only serves to call it.
            getFBElements elements = new getFBElements();
            //parse the received elements
            elements = elements.parseElements(layerJson);
            // If no element had a type, element_type is null and trim throws; the catch then
            // replies false.
            if (elements != null && elements.getElement_type().trim().
                    equalsIgnoreCase(FB_LIKEBUTTON_ID)) {
                Logger.log("ZIZERAayerProvide:createFBlikeView elem:LT:" + elements.getLeft() +
                        ":TOP" + elements.getTop() + "elem:RT:" + elements.getRight() + ":BOTTOM" +
                        elements.getBottom() + ";URL:" + elements.getAttributes_url());

                // The key is the constant, so a layer created as "SocialMedia" is stored as
                // "socialmedia", and creating it again simply marks it shown again.
                sLayers.put(FB_LAYER_ID, true);
                if (callback != null) callback.setData(true);
            } else {
                if (callback != null) callback.setData(false);
            }
        } catch (Exception e) {
            if (callback != null) callback.setData(false);
        }
    }

    /**
     * Hide, remove and show answer false for a layer that was not created.
     */
    @Override
    public void hide(String clientName, DefaultServiceCallback callback) {
        callback.setData(setShown(clientName, false));
    }

    @Override
    public void remove(String clientName, DefaultServiceCallback callback) {
        // Stored values are never null, so a non-null result from Map.remove means the layer
        // existed.
        callback.setData(sLayers.remove(clientName.toLowerCase()) != null);
    }

    @Override
    public void show(String clientName, DefaultServiceCallback callback) {
        callback.setData(setShown(clientName, true));
    }

    private static boolean setShown(String clientName, boolean shown) {
        // Lower-casing lets "SocialMedia" find the stored "socialmedia".
        String name = clientName.toLowerCase();
        // An unknown name is not added, so hide or show cannot create a layer: show("other")
        // replies false and leaves the map unchanged.
        if (!sLayers.containsKey(name)) {
            return false;
        }
        sLayers.put(name, shown);
        return true;
    }

    /**
     * Holds the layer's fields as the raw strings from the JSON, such as "10px" for top, with
     * nothing converted.
     */
    public class getFBElements {
        String type, style, top, left, width, height, z_index, position, element_type, attributes_url, bottom, right, context;

        /**
         * Each element overwrites the fields it has, so with several elements the last one wins;
         * for two elements typed "a" and "zizera.fblike.button" the result has the like-button
         * type. Any exception stops parsing silently and returns whatever was set so far, so a
         * missing "elements" array leaves only type.
         */
        public getFBElements parseElements(JSONObject element) {
            getFBElements elements = new getFBElements();
            try {
                if (element.has(TAG_TYPE)) elements.setType(element.getString(TAG_TYPE));

                //Get the Elements value of the Array
                JSONArray Jarray = element.getJSONArray(TAG_ELEMENTS);
                for (int i = 0; i < Jarray.length(); i++) {
                    // A non-object entry fails this cast, which ends parsing through the catch.
                    JSONObject Jelemetns = (JSONObject) Jarray.get(i);

                    if (Jelemetns.has(TAG_TYPE))
                        elements.setElement_type(Jelemetns.getString(TAG_TYPE));

                    if (Jelemetns.has(TAG_ATTRIBUT) && Jelemetns.getJSONObject(TAG_ATTRIBUT).has(TAG_URL))
                        elements.setAttributes_url(Jelemetns.getJSONObject(TAG_ATTRIBUT).getString(TAG_URL));

                    if (Jelemetns.has(TAG_CONTEXT))
                        elements.setContext(Jelemetns.getString(TAG_CONTEXT));

                    //Get the style format of CSS
                    JSONObject Jstyle = Jelemetns.getJSONObject(TAG_STYLE);
                    // Reading the style object throws for an element without one, after its type,
                    // URL and context were stored, so no style fields are read from it or from
                    // later elements.
                    if (Jstyle.has(TAG_TOP)) elements.setTop(Jstyle.getString(TAG_TOP));

                    if (Jstyle.has(TAG_LEFT)) elements.setLeft(Jstyle.getString(TAG_LEFT));

                    if (Jstyle.has(TAG_WIDTH)) elements.setWidth(Jstyle.getString(TAG_WIDTH));

                    if (Jstyle.has(TAG_HEIGHT)) elements.setHeight(Jstyle.getString(TAG_HEIGHT));

                    if (Jstyle.has(TAG_ZINDEX)) elements.setZ_index(Jstyle.getString(TAG_ZINDEX));

                    if (Jstyle.has(TAG_POSITION)) elements.setPosition(Jstyle.getString(TAG_POSITION));

                    if (Jstyle.has(TAG_BOTTOM)) elements.setBottom(Jstyle.getString(TAG_BOTTOM));

                    if (Jstyle.has(TAG_RIGHT)) elements.setRight(Jstyle.getString(TAG_RIGHT));
                }
            } catch (Exception e) {

            }

            return elements;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getTop() {
            return top;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getZ_index() {
            return z_index;
        }

        public void setZ_index(String z_index) {
            this.z_index = z_index;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getElement_type() {
            return element_type;
        }

        public void setElement_type(String element_type) {
            this.element_type = element_type;
        }

        public String getAttributes_url() {
            return attributes_url;
        }

        public void setAttributes_url(String attributes_url) {
            this.attributes_url = attributes_url;
        }

        public String getBottom() {
            return bottom;
        }

        public void setBottom(String bottom) {
            this.bottom = bottom;
        }

        public String getRight() {
            return right;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }
    }
}
