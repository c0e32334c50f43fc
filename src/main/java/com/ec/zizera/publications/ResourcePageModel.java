/*
 * Describes a page resource: the base fields plus a JSON array of items read from the "items" key.
 * It is Parcelable, with items carried as JSON text and then the base fields in a fixed order that
 * the Parcel constructor reads back.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePageModel extends ResourceBaseModel implements Parcelable {

    public interface KEYS {
        String ITEMS = "items";
    }

    private JSONArray items;

    public ResourcePageModel(JSONObject jsonObject, String baseUrl, String parentId) {
        super(jsonObject, baseUrl, parentId);
        try {
            // If "items" is missing or not an array, items stays null.
            items = jsonObject.getJSONArray(KEYS.ITEMS);
        } catch (JSONException e) {
        }
        this.baseUrl = baseUrl;
        this.parentID = parentId;
    }

    /**
     * Reads items text, then parentID, id, baseUrl and path, matching writeToParcel.
     */
    ResourcePageModel(Parcel in) {
        try {
            String itemsJson = in.readString();
            // Null text means no items were written. Text that is not valid JSON also leaves items
            // null.
            if (itemsJson != null) {
                items = new JSONArray(itemsJson);
            }
        } catch (JSONException e) {
        }
        parentID = in.readString();
        id = in.readString();
        baseUrl = in.readString();
        path = in.readString();
    }

    public static final Creator<ResourcePageModel> CREATOR = new Creator<ResourcePageModel>() {
        @Override
        public ResourcePageModel createFromParcel(Parcel in) {
            return new ResourcePageModel(in);
        }

        @Override
        public ResourcePageModel[] newArray(int size) {
            return new ResourcePageModel[size];
        }
    };

    public JSONArray getItems() {
        return items;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // items is written as its JSON text, or as null when absent.
        dest.writeString(items != null ? items.toString() : null);
        dest.writeString(parentID);
        dest.writeString(id);
        dest.writeString(baseUrl);
        dest.writeString(path);

    }
}
