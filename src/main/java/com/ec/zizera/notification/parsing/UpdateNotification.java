/*
 * Parses a scheduled-update notification whose timing sits in an "interval" object, and carries it
 * through a Parcel. ZizeraAlarmManager.getNotifyDate uses the day and time fields to place the
 * alarm, while the start date only has to be non-empty for the alarm to be set. writeToParcel and
 * the Parcel constructor exchange the id, start date, end date, day, time and a type index, in
 * that order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotification extends BaseNotification
{
	public String		day;
	public String		time;

	public UpdateNotification()
	{
		super();
	}

	public UpdateNotification(String pContentJSONData)
	{
		this(null,pContentJSONData);
	}
	
	public UpdateNotification(String pId,String pContentJSONData)
	{
		super();
		if (pContentJSONData == null) return;
		JSONObject obj;
		try {
			obj = new JSONObject(pContentJSONData);
			// The id comes from the argument first, then "id", then "model"; with none of these it
			// stays "".
			if(pId != null){
				mId = pId;
			}else if (obj.has("id")) {
				mId = obj.getString("id");
			}else if(obj.has("model")){
				mId = obj.getString("model");
			}
			
			Logger.log("UpdateNotificationData::obj:"+obj);
			// The type becomes SCHEDULE_UPDATE only when "interval" is present; without it the
			// default TIME stays and the timing fields stay empty or null.
			if (obj.has("interval")) {
				// A non-object interval throws, keeping the id already read.
				JSONObject dataObj = obj.getJSONObject("interval");
				if (dataObj.has("start_date")) {
					mNotifyTime = dataObj.getString("start_date");
				}
				Logger.log("UpdateNotificationData::startDate:"+mNotifyTime);
				if (dataObj.has("end_date")) {
					mStopNotifyTime  = dataObj.getString("end_date");
				}
				Logger.log("UpdateNotificationData::endDate:"+mStopNotifyTime);
				
				if (dataObj.has("day")) {
					day = dataObj.getString("day");
				}
				Logger.log("UpdateNotificationData::day:"+day);
				if (dataObj.has("time")) {
					time = dataObj.getString("time");
				}
				Logger.log("UpdateNotificationData::time:"+time);
				
				mNotificationType = NotificationType.SCHEDULE_UPDATE;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Indexes outside 0 to 4 fall back to STATUS_BAR, and the fixed table keeps the type only
	 * while it matches NotificationType's ordinal order.
	 */
	public UpdateNotification(Parcel in)
	{
		Logger.log("Notification_ trying to create notify object from parcel");
		mId = in.readString();
		mNotifyTime = in.readString();
		mStopNotifyTime = in.readString();
		day = in.readString();
		time = in.readString();
		int index = in.readInt();
		if (index == 0) {
			mNotificationType = NotificationType.TOAST;
		} else if (index == 1) {
			mNotificationType = NotificationType.ALERT;
		} else if (index == 2) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (index == 3) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		}else if (index == 4) {
			mNotificationType = NotificationType.SCHEDULE_UPDATE;
		} else mNotificationType = NotificationType.STATUS_BAR;
	}

	

	

	/**
	 * Returns the interval's end date, or "" when none was given.
	 */
	public String getEndDate()
	{
		return mStopNotifyTime;
	}	
	

	public String getDay()
	{
		return day;
	}

	public String getTime()
	{
		return time;
	}

	@Override
	public NotificationType getNotificationType()
	{
		return super.getNotificationType();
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
		dest.writeString(mStopNotifyTime);
		dest.writeString(day);
		dest.writeString(time);
		dest.writeInt(mNotificationType.ordinal());
	}


	public static final Parcelable.Creator<UpdateNotification>	CREATOR	= new Parcelable.Creator<UpdateNotification>()
																		{
																			public UpdateNotification createFromParcel(
																				Parcel in)
																			{
																				return new UpdateNotification(in);
																			}


																			public UpdateNotification[] newArray(int size)
																			{
																				return new UpdateNotification[size];
																			}
																		};
}
