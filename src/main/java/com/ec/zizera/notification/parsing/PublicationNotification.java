/*
 * Parses a publication notification from JSON in one of two forms and carries it through a Parcel.
 * When the JSON has "expiry_date", the id comes from the constructor argument, the notify time
 * from that date, and the type is REMOVE_EXPIRED_CONTENT. Otherwise the id, "onDate" time, text
 * and select action come from the JSON and setNotificationType picks the type. writeToParcel and
 * the Parcel constructor exchange the id, notify time, text, select action and a type index, in
 * that order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationNotification extends BaseNotification
{
	public PublicationNotification()
	{
		super();
	}


	public PublicationNotification(String pContentJSONData)
	{
		// Passes a null id, so the expiry-date form built this way has no id and getTimeDifference
		// in ZizeraAlarmManager returns -1 for it.
		this(null, pContentJSONData);
	}
	
	public PublicationNotification(String pNotifiationId, String pContentJSONData)
	{
		super();
		Logger.log("PublicationNotification::url:" + pNotifiationId);
		Logger.log("PublicationNotification::data:" + pContentJSONData);
		// Null data leaves every field at its default.
		if (pContentJSONData == null) return;

		JSONObject obj;
		try {
			obj = new JSONObject(pContentJSONData);

			// The expiry form ignores any "id" in the JSON and keeps the argument.
			if (obj.has("expiry_date")) {
				mId = pNotifiationId;
				if (obj.has("expiry_date")) mNotifyTime = obj.getString("expiry_date");
				mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;

			} else {
				Logger.log("PublicationNotification::2");
				if (obj.has("id")) mId = obj.getString("id");
				if (obj.has("onDate")) mNotifyTime = obj
					.getString("onDate");
				Logger.log("PublicationNotification::onLineDate:" + mNotifyTime);

				if (obj.has("notification_text")) mNotificationText = obj
					.getString("notification_text");
				Logger.log("PublicationNotification::mNotificationText:" + mNotificationText);

				if (obj.has("onSelectAction")) onSelectAction = obj
					.getString("onSelectAction");
				Logger.log("PublicationNotification::onSelectAction:" + onSelectAction);
				setNotificationType(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * <p>
	 * Method sets notification type from the "notification_type" value, defaulting to status bar.
	 * </p>
	 * 
	 * @param dataObj
	 *            JSONObject
	 */
	private void setNotificationType(JSONObject dataObj)
	{

		String notificationType = null;
		try {
			if (dataObj.has("notification_type")) {
				notificationType = dataObj.getString("notification_type").toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Matching ignores case, so "Alert" gives ALERT; a missing, unreadable or unknown value
		// falls back to STATUS_BAR.
		if (notificationType != null && notificationType.equalsIgnoreCase("alert")) {
			mNotificationType = NotificationType.ALERT;
		} else if (notificationType != null && notificationType.equalsIgnoreCase("toast")) {
			mNotificationType = NotificationType.TOAST;
		} else if (notificationType != null && notificationType.equalsIgnoreCase("statusbar")) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (notificationType != null && notificationType.equalsIgnoreCase("push")) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}

	}

	/**
	 * Reads the fields in writeToParcel's order. The fixed index table keeps the type on a round
	 * trip only while it matches NotificationType's ordinal order, and any other index becomes
	 * STATUS_BAR.
	 */
	protected PublicationNotification(Parcel in)
	{
		Logger.log("Notification_ trying to create notify object from parcel");
		mId = in.readString();
		mNotifyTime = in.readString();
		mNotificationText = in.readString();
		onSelectAction = in.readString();
		int index = in.readInt();
		if (index == 0) {
			mNotificationType = NotificationType.TOAST;
		} else if (index == 1) {
			mNotificationType = NotificationType.ALERT;
		} else if (index == 2) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (index == 3) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else if (index == 4) {
			mNotificationType = NotificationType.SCHEDULE_UPDATE;
		} else if (index == 5) {
			mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;	
		} else mNotificationType = NotificationType.STATUS_BAR;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		dest.writeString(mId);
		dest.writeString(mNotifyTime);
		dest.writeString(mNotificationText);
		dest.writeString(onSelectAction);
		// Status, message type, action, stop time and raw JSON are not written, so an unparceled
		// copy has their defaults.
		dest.writeInt(mNotificationType.ordinal());

	}


	public static final Parcelable.Creator<PublicationNotification>	CREATOR	= new Parcelable.Creator<PublicationNotification>()
																			{
																				public PublicationNotification createFromParcel(
																					Parcel in)
																				{
																					return new PublicationNotification(
																						in);
																				}


																				public PublicationNotification[] newArray(
																					int size)
																				{
																					return new PublicationNotification[size];
																				}
																			};
}
