/*
 * Carries one scheduled notification's fields between the JSON that describes it, the scheduler,
 * and the broadcast that fires it. The JSON constructors fill the fields in one of two ways. If
 * there is an interval block, it supplies start, end, day and time, and the type becomes
 * SCHEDULE_UPDATE; otherwise onDate, text, action and type are read from the top level. The Parcel
 * constructor and writeToParcel handle the same fields in the same order, so the object can travel
 * as an intent extra, and the two must change together.
 */
package com.ec.zizera.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NotifyObject implements Parcelable {
	/**
	 * The fields are public and Notifications reads them directly; it parses the date fields with
	 * its UTC pattern.
	 */
	public String marketId;
	public String languageId;
	public String mId;
	public String onDate;
	public String startDate;
	public String endDate;
	/**
	 * Seconds until the target, as last computed by Notifications; JSON never sets it.
	 */
	public long mDiffTime;
	public String day;
	public String time;
	public String mNotificationText;
	public String onSelectAction;

	public static final String NOTIFYOBJ = "notifyObj";
	public static final String MARKETID = "marketId";
	public static final String LANGUAGEID = "languageId";

	// CMS_Related_Keys
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final String NOTIFICATION_TEXT = "notification_text";
	public static final String ON_SELECT_ACTION = "onSelectAction";
	public static final String MODEL = "model";

	public static final String INTERVAL = "interval";
	public static final String ON_DATE = "onDate";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String SCHEDULED_DAY = "day";
	public static final String SCHEDULED_TIME = "time";
	public static final String ID = "id";

	public NotificationType mNotificationType;

	/**
	 * The onDate argument is stored in startDate, not onDate, so the scheduler checks it first.
	 */
	public NotifyObject(String marketId, String languageId, String notificationtId, String onDate, String message, NotificationType notificationtType) {
		this.marketId = marketId;
		this.languageId = languageId;
		this.mId = notificationtId;
		this.startDate = onDate;
		this.mNotificationText = message;
		this.mNotificationType = notificationtType;
	}

	/**
	 * The id comes from the JSON itself.
	 */
	public NotifyObject(String data) {
		this(null, data);
	}

	/**
	 * A non-null publicationID overrides any id in the JSON. Key checks other than the id check
	 * search the whole serialized text, so a key name appearing elsewhere in the text passes the
	 * check. getString then throws, the remaining fields are skipped, and only a log
	 * line records it.
	 */
	public NotifyObject(String publicationID, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);

			if (jsonObject.toString().contains(MARKETID)) {
				this.marketId = jsonObject.getString(MARKETID);
			}

			if (jsonObject.toString().contains(LANGUAGEID)) {
				this.languageId = jsonObject.getString(LANGUAGEID);
			}

			// Id precedence: publicationID first, then id, then the model value.
			if (publicationID != null) {
				this.mId = publicationID;
			} else if (jsonObject.has(ID)) {
				this.mId = jsonObject.getString(ID);
			} else if (jsonObject.toString().contains(MODEL)) {
				this.mId = jsonObject.getString(MODEL);
			}

			// When an interval is present, the top-level onDate, text, action and type are not
			// read, and the type is always SCHEDULE_UPDATE.
			if (jsonObject.toString().contains(INTERVAL)) {
				JSONObject jsonObject2 = jsonObject.getJSONObject(INTERVAL);
				if (jsonObject2.toString().contains(START_DATE)) {
					this.startDate = jsonObject2.getString(START_DATE);
				}

				if (jsonObject2.toString().contains(END_DATE)) {
					this.endDate = jsonObject2.getString(END_DATE);
				}

				if (jsonObject2.toString().contains(SCHEDULED_DAY)) {
					this.day = jsonObject2.getString(SCHEDULED_DAY);
				}

				if (jsonObject2.toString().contains(SCHEDULED_TIME)) {
					this.time = jsonObject2.getString(SCHEDULED_TIME);
				}
				this.mNotificationType = NotificationType.SCHEDULE_UPDATE;
			} else {
				if (jsonObject.toString().contains(ON_DATE)) {
					this.onDate = jsonObject.getString(ON_DATE);
				}

				if (jsonObject.toString().contains(NOTIFICATION_TEXT)) {
					this.mNotificationText = jsonObject.getString(NOTIFICATION_TEXT);
				}

				if (jsonObject.toString().contains(ON_SELECT_ACTION)) {
					this.onSelectAction = jsonObject.getString(ON_SELECT_ACTION);
				}

				if (jsonObject.toString().contains(NOTIFICATION_TYPE)) {
					getNotificationType(jsonObject);
				}
			}

		} catch (JSONException e) {
			// A parse failure keeps whatever fields were set before it, and the object is still
			// created.
			e.printStackTrace();
			Logger.log("ERROR:: in NotifyObject");
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later field.
	 */
	public NotifyObject(Parcel in) {
		Logger.log("Notification_ trying to create notify object from parcel");
		marketId = in.readString();
		languageId = in.readString();
		mId = in.readString();
		onDate = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		mDiffTime = in.readLong();
		day = in.readString();
		time = in.readString();
		mNotificationText = in.readString();
		onSelectAction = in.readString();

		// The reader maps 0 to 4 onto fixed constants, so a round trip returns the same type only
		// while NotificationType's ordinals follow this order. Any other value becomes STATUS_BAR.
		int nType = in.readInt();
		if (nType == 0) {
			mNotificationType = NotificationType.TOAST;

		} else if (nType == 1) {
			mNotificationType = NotificationType.ALERT;

		} else if (nType == 2) {
			mNotificationType = NotificationType.STATUS_BAR;

		} else if (nType == 3) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;

		} else if (nType == 4) {
			mNotificationType = NotificationType.SCHEDULE_UPDATE;

		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}

	}

	/**
	 * Matches notification_type against alert, toast, statusbar and push, ignoring case. Anything
	 * else, including a value that cannot be read, becomes STATUS_BAR.
	 */
	private void getNotificationType(JSONObject jsonObject) {
		String typeString = null;
		{
			try {
				typeString = jsonObject.getString(NOTIFICATION_TYPE)
						.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (typeString != null && typeString.equalsIgnoreCase("alert")) {
			mNotificationType = NotificationType.ALERT;

		} else if (typeString != null && typeString.equalsIgnoreCase("toast")) {
			mNotificationType = NotificationType.TOAST;

		} else if (typeString != null
				&& typeString.equalsIgnoreCase("statusbar")) {
			mNotificationType = NotificationType.STATUS_BAR;

		} else if (typeString != null && typeString.equalsIgnoreCase("push")) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;

		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(marketId);
		dest.writeString(languageId);
		dest.writeString(mId);
		dest.writeString(onDate);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeLong(mDiffTime);
		dest.writeString(day);
		dest.writeString(time);
		dest.writeString(mNotificationText);
		dest.writeString(onSelectAction);
		// The JSON constructor leaves mNotificationType null when there is neither an interval nor
		// a notification_type; it is then written as -1, which reads back as STATUS_BAR.
		dest.writeInt(mNotificationType != null ? mNotificationType.ordinal() : -1);
	}

	/**
	 * Android uses this creator to rebuild the object when the extra is read back.
	 */
	public static final Parcelable.Creator<NotifyObject> CREATOR = new Parcelable.Creator<NotifyObject>() {
		public NotifyObject createFromParcel(Parcel in) {
			return new NotifyObject(in);
		}

		public NotifyObject[] newArray(int size) {
			return new NotifyObject[size];
		}
	};

}
