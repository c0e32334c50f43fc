/*
 * Holds the fields and getters common to every parsed notification, with defaults of status
 * "published", a status-bar message type and a time notification type. Subclasses fill these
 * fields from JSON or a Parcel and supply the Parcelable methods.
 */
package com.ec.zizera.notification.parsing;

import android.content.Context;
import android.os.Parcelable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.notification.MessageType;
import com.ec.zizera.notification.NotificationType;

abstract public class BaseNotification implements Parcelable
{
	public Context			mContext;
	public String			status		= "published";
	public String			onSelectAction	= "";
	public String			duration	= "";
	public String			mMainData	= "";
	public String			mId			= "";
	public String			mNotificationText;
	public MessageType	mMessageType = MessageType.STATUS_BAR;
	public NotificationType	mNotificationType	= NotificationType.TIME;
	public String			mNotifyTime			= "";
	public String			mStopNotifyTime		= "";
	public String			mMessageText		= "";
	public NotificationActions mNAction;


	public BaseNotification()
	{

	}

	/**
	 * Only this constructor sets mContext and mMainData; the no-arg one leaves them null and
	 * empty.
	 */
	public BaseNotification(String pContentJSONData)
	{
		mContext = ZizeraApplication.getContext();
		mMainData = pContentJSONData;
	}

	public String getId()
	{
		return mId;
	}

	public String getNotifyTime()
	{
		return mNotifyTime;
	}

	public String getNotificationText()
	{
		return mNotificationText;
	}

	public NotificationActions getAction()
	{
		return mNAction;
	}


	public MessageType getMessageType()
	{
		return mMessageType;
	}

	public NotificationType getNotificationType()
	{
		return mNotificationType;
	}

	/**
	 * Returns the raw JSON given to the string constructor, or an empty string when the no-arg
	 * constructor was used.
	 */
	public String toString()
	{
		return mMainData;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getmMessageText()
	{
		return mMessageText;
	}

	public String getStatus()
	{
		return status;
	}

}
