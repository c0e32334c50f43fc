/*
 * Parses a general notification from JSON, together with a locale code, into schedule time,
 * message text, toast duration, action and message type, and carries it through a Parcel. The
 * constructor reads the id and status, then the settings, then the action, then the types, so a
 * JSON error stops the remaining steps and leaves their defaults. writeToParcel and the Parcel
 * constructor exchange the id, notify time, message, action, duration, both type ordinals and the
 * locale code in one fixed order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.MessageType;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Notification. Parses data from json and store for further process.
 * </p>
 * 
 * 
 */
public class ZizeraNotification extends BaseNotification
{
	/**
	 * Read from the settings "duration"; stays 0 when absent.
	 */
	public int		toastDuration;
	public String	localeCode;

	/**
	 * <p>
	 * Constructor, sets required data
	 * </p>
	 * 
	 * @param dataObj
	 *            (JSONObject)
	 * @param pLocaleCode
	 *            (String)
	 */
	public ZizeraNotification(@NonNull JSONObject dataObj, String pLocaleCode)
	{
		super();
		localeCode = pLocaleCode;
		try {
			// "id" and "status" are required: if either is missing, getString throws and the
			// settings, action and types are all skipped, so the notify time stays "" and
			// ZizeraAlarmManager will not schedule it.
			mId = dataObj.getString("id");
			Logger.log("ZizeraNotification::id:" + mId);
			status = dataObj.getString("status");
			if (dataObj.has("settings")) {
				parseSettings(dataObj);
			}

			if (dataObj.has("action")) {
				parseActions(dataObj.getJSONObject("action"));
			}

			setNotificationType(dataObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected ZizeraNotification(Parcel in)
	{
		Logger.log("Notification_ trying to create notify object from parcel");
		mId = in.readString();
		mNotifyTime = in.readString();
		mMessageText = in.readString();
		// Uses this class's loader to rebuild the NotificationActions; a null action written by
		// writeToParcel reads back as null.
		mNAction = (NotificationActions) in.readParcelable(getClass().getClassLoader());
		toastDuration = in.readInt();
		// The ordinal indexes values() directly, so an index outside the enum throws.
		mMessageType = MessageType.values()[in.readInt()];
		mNotificationType = NotificationType.values()[in.readInt()];
		localeCode = in.readString();

	}

	/**
	 * <p>
	 * Method which parses setting data for notifications.
	 * </p>
	 * 
	 * 
	 * @param dataObj
	 *            (JSONObject)
	 * @throws JSONException
	 */
	private void parseSettings(JSONObject dataObj) throws JSONException
	{
		// A settings value that is not an object, or a duration that cannot be read as an integer,
		// throws out to the constructor, which then skips the action and types.
		JSONObject setingObj = dataObj.getJSONObject("settings");
		if (setingObj.has("schedule_time")) {
			mNotifyTime = setingObj.getString("schedule_time");
		}
		if (setingObj.has("message")) {
			mMessageText = setingObj.getString("message");
		}
		if (setingObj.has("duration")) {
			toastDuration = setingObj.getInt("duration");
		}
		Logger.log("ZizeraNotification::mNotifyTime:" + mNotifyTime);
		Logger.log("ZizeraNotification::mMessageText:" + mMessageText);
		Logger.log("ZizeraNotification::toastDuration:" + toastDuration);


	}

	/**
	 * <p>
	 * parses notification action data.
	 * </p>
	 * 
	 * @param actionsObj
	 */
	private void parseActions(JSONObject actionsObj)
	{
		mNAction = new NotificationActions(actionsObj);
	}

	/**
	 * <p>
	 * Method sets message type from "message_type" and notification type from "notification_type".
	 * </p>
	 * 
	 * @param dataObj
	 *            JSONObject
	 */
	private void setNotificationType(JSONObject dataObj)
	{

		String messageType = null;
		try {
			if (dataObj.has("message_type")) {
				messageType = dataObj.getString("message_type");
				// Matching is case-insensitive; "message" and any unknown value both map to
				// STATUS_BAR.
				if (messageType != null && messageType.equalsIgnoreCase("alert")) {
					mMessageType = MessageType.ALERT;
				} else if (messageType != null && messageType.equalsIgnoreCase("toast")) {
					mMessageType = MessageType.TOAST;
				} else if (messageType != null && messageType.equalsIgnoreCase("message")) {
					mMessageType = MessageType.STATUS_BAR;
				} else if (messageType != null && messageType.equalsIgnoreCase("ok_cancel")) {
					mMessageType = MessageType.OK_CANCEL;
				} else if (messageType != null && messageType.equalsIgnoreCase("push")) {
					mMessageType = MessageType.PUSH_NOTIFICATION;
				} else {
					mMessageType = MessageType.STATUS_BAR;
				}


				// notification_type is read only when message_type is present, and only "time" is
				// recognised, which equals the default.
				if (dataObj.has("notification_type")) {
					String notificaitionType = dataObj.getString("notification_type");
					if (notificaitionType.equalsIgnoreCase("time")) {
						mNotificationType = NotificationType.TIME;
					}
				}

				Logger.log("ZizeraNotification::mMessageType:" + mMessageType);
				Logger.log("ZizeraNotification::mNotificationType:" + mNotificationType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		// The order must match the Parcel constructor exactly; status is not written, so an
		// unparceled copy reports "published".
		dest.writeString(mId);
		dest.writeString(mNotifyTime);
		dest.writeString(mMessageText);
		dest.writeParcelable(mNAction, 0);
		dest.writeInt(toastDuration);
		dest.writeInt(mMessageType.ordinal());
		dest.writeInt(mNotificationType.ordinal());
		dest.writeString(localeCode);


	}


	public static final Parcelable.Creator<ZizeraNotification>	CREATOR	= new Parcelable.Creator<ZizeraNotification>()
																		{
																			public ZizeraNotification createFromParcel(
																				Parcel in)
																			{
																				return new ZizeraNotification(in);
																			}


																			public ZizeraNotification[] newArray(int size)
																			{
																				return new ZizeraNotification[size];
																			}
																		};
}
