/*
 * Holds a notification's action as a state string and a params JSON object, built either from JSON
 * or from a Parcel. writeToParcel writes the state and then the params text, and the Parcel
 * constructor reads them back in that same order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class parses notification action model and convert it to object.
 * 
 * 
 */
public class NotificationActions implements Parcelable
{

	private String			state;
	private JSONObject		params;

	/**
	 * <p>
	 * Notification action constructor.
	 * </p>
	 * 
	 * @param in
	 *            Parcel
	 */
	protected NotificationActions(Parcel in)
	{
		super();
		state = "";
		params = new JSONObject();
		state = in.readString();
		// If the params text fails to parse, params stays the empty object set above.
		try {
			params = new JSONObject(in.readString());
		} catch (JSONException je) {

		}
	}

	/**
	 * Missing "state" or "params" keys leave "" and an empty object; for
	 * {"state":"home","params":{"id":5}} the state is "home" and params is {"id":5}.
	 */
	public NotificationActions(@NonNull JSONObject actionsObj)
	{
		super();
		state = "";
		params = new JSONObject();
		try {
			Logger.log("ZizeraNotification::actionsObj " + actionsObj);
			if (actionsObj.has("state")) {
				state = actionsObj.getString("state");
			}
			if (actionsObj.has("params")) {
				// A params value that is not an object throws here, but the state read before it
				// is kept.
				params = actionsObj.getJSONObject("params");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * <p>
	 * Get notification target module name
	 * </p>
	 * 
	 * @return String
	 */
	public String getState()
	{
		return state;
	}

	/**
	 * <p>
	 * get notification params
	 * </p>
	 * 
	 * @return JSONObject
	 */
	public JSONObject getParams()
	{
		return params;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(state);
		// params is never null here, since both constructors start it as an empty object and only
		// replace it with a parsed one.
		dest.writeString(params.toString());

	}


	public static final Parcelable.Creator<NotificationActions>	CREATOR	= new Parcelable.Creator<NotificationActions>()
																		{
																			public NotificationActions createFromParcel(
																				Parcel in)
																			{
																				return new NotificationActions(in);
																			}


																			public NotificationActions[] newArray(
																				int size)
																			{
																				return new NotificationActions[size];
																			}
																		};

}
