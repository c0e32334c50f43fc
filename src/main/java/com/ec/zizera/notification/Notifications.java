/*
 * Schedules notifications described as JSON through Android's AlarmManager so that
 * NotificationReceiver is broadcast at their time, and keeps a map of the scheduled NotifyObject
 * entries by id. Each addNotification overload builds a NotifyObject into the shared mNotifyObject
 * field. getDifferenceTimeAndAddToNotify then gets the seconds until its target from
 * getTimeDifference and, if that is positive, addToReceiver sets a one-shot or repeating alarm and
 * records the object. addToHashMap stores mNotifyObject rather than a parameter, so building and
 * scheduling must happen in that order with no other add in between. Removal cancels the shared
 * pending broadcast and drops map entries.
 */
package com.ec.zizera.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Notifications {

	/**
	 * Every alarm here uses this request code and the same Intent target, and AlarmManager
	 * replaces an alarm whose PendingIntent is equal. Only the most recently scheduled
	 * notification therefore stays pending.
	 */
	private static final int REQUEST_CODE_SCHEDULE_UPDATE = 1;

	public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();
	/**
	 * The object being added. Each addNotification overload sets it, and
	 * getDifferenceTimeAndAddToNotify and addToHashMap read it afterwards.
	 */
	private NotifyObject mNotifyObject;
	private Context mContext;
	private AlarmManager mAlarmManager;

	private static Notifications mNotifications;

	private Notifications(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Creates the single instance lazily on the application context, which also supplies the
	 * AlarmManager.
	 */
	public static Notifications getInstance() {

		if (mNotifications == null) {
			mNotifications = new Notifications(ZizeraApplication.getContext());
		}
		return mNotifications;
	}

	/**
	 * @param data
	 *            : notifications
	 */
	public boolean addNotification(String data) {
		Logger.log("Notification_ addNotification_string_data:" + data);
		try {
			// Text that is not a JSON object is logged and returns false.
			JSONObject notificationsResponse = new JSONObject(data);
			return addNotification(notificationsResponse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param data
	 *            : notifications
	 */
	public boolean addNotification(JSONObject data) {
		Logger.log("Notification_ addNotification_data:" + data);
		mNotifyObject = new NotifyObject(data.toString());
		return getDifferenceTimeAndAddToNotify();
	}

	/**
	 * @param data
	 *            : notifications
	 * @param publicationID
	 *            : String
	 */
	public boolean addNotification(String publicationID, String data) {
		Logger.log("addNotification_data:" + data);
		boolean isTrue = false;
		try {
			JSONArray jsonArray = new JSONArray(data);
			// Every element becomes a NotifyObject with the same publicationID, so all of them
			// share one id and the map keeps only the first. The return value reflects only the
			// last element: three elements whose last is in the past return false even if the
			// first two were scheduled.
			for (int i = 0; i < jsonArray.length(); i++) {
				mNotifyObject = new NotifyObject(publicationID,
						jsonArray.get(i).toString());
				isTrue = getDifferenceTimeAndAddToNotify();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isTrue;
	}

	/**
	 * @param data
	 *            notifications
	 */
	public boolean removeNotification(Object data) {
		Logger.log("Notification_ removeNotification_data:" + data);
		try {
			if (data instanceof NotifyObject) {
				Logger.log("Notification_ removeNotification_stopDate:"
						+ ((NotifyObject) data).endDate);
				boolean isRemove = false;
				// A NotifyObject is removed only once its end date is reached. With no end date,
				// or with an end date still in the future, the method returns false and cancels
				// nothing; a difference of 0 or less cancels it and drops it from the map.
				if (((NotifyObject) data).endDate == null) {
					return isRemove;
				}
				long diffSeconds = -1;
				diffSeconds = getTimeDifference(((NotifyObject) data).endDate);
				Logger.log("Notification_ removeNotification_diffSeconds:"
						+ diffSeconds);
				if (diffSeconds > 0) {
					return isRemove;
				}
				remove((int) diffSeconds);
				removeFromHashMap((NotifyObject) data);
			} else {
				// A String is parsed as the text of a JSON array, and any other object goes to
				// JSONArray's Object constructor. Each element needs an id.
				JSONArray notificationsResponse = data instanceof String
						? new JSONArray((String) data) : new JSONArray(data);

				for (int i = 0; i < notificationsResponse.length(); i++) {
					JSONObject jsonObject = notificationsResponse
							.getJSONObject(i);
					String notificationId = jsonObject
							.getString(NotifyObject.ID);
					NotifyObject removableNotification = getNotificationById(notificationId);
					// A known id cancels the alarm and leaves the map. An unknown id still
					// cancels, after the element's start_date is parsed, and a failure in that
					// parse makes the method return false.
					if (removableNotification != null) {
						long diffSeconds = getTimeDifference(removableNotification);
						remove((int) diffSeconds);
						removeFromHashMap(removableNotification);
					} else {
						long diffSeconds = getTimeDifference(jsonObject
								.getString(NotifyObject.START_DATE));
						remove((int) diffSeconds);
					}

					Logger.log("Notification_ Notification: Removed notification");
				}
			}
			// True once every element was processed without a JSON or date parse failure.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Cancels by building an Intent equal to the one addToReceiver scheduled, with the same
	 * component and request code. Extras play no part in the match, so this clears whichever alarm
	 * is pending.
	 */
	private void remove(int diffSeconds) {
		// Stop notification.
		Intent notifyIntent = new Intent(mContext, NotificationReceiver.class);
		PendingIntent stopAlarmIntent = PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_SCHEDULE_UPDATE, notifyIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager.cancel(stopAlarmIntent);
		// Also cancels the PendingIntent itself, so it cannot be sent later.
		stopAlarmIntent.cancel();
		Logger.log("Notification_ Notification is now removed");
	}

	/**
	 * @param data
	 *            : notifications
	 */
	public boolean editNotifications(String data) {

		removeNotification(data);
		return addNotification(data);
	}

	/**
	 * @param notificationId
	 */
	private NotifyObject getNotificationById(String notificationId) {
		return (NotifyObject) mNotifyHashMap.get(notificationId);
	}

	private boolean getDifferenceTimeAndAddToNotify() {
		boolean isTrue = false;
		try {
			long diffSeconds = getTimeDifference(mNotifyObject);
			// The difference is stored on the object, so it travels with it in the parcel.
			mNotifyObject.mDiffTime = diffSeconds;
			Logger.log("addNotification_diffSeconds:" + diffSeconds);
			// Zero or below, meaning the target is now or already past, schedules nothing and
			// returns false.
			if (diffSeconds > 0) {
				isTrue = addToReceiver(mNotifyObject, Math.abs((int) diffSeconds));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.log("addNotification_ParseException:");
		}
		return isTrue;
	}

	/**
	 * Returns seconds from now to the target. The target is startDate if set, else onDate, else
	 * day and time. The format has a literal Z and its zone set to UTC, so strings are read as
	 * UTC.
	 */
	@SuppressLint("SimpleDateFormat")
	private long getTimeDifference(Object object) throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date oDate = null;

		if (object instanceof NotifyObject) {
			if (((NotifyObject) object).startDate != null) {
				oDate = sdf
						.parse(((NotifyObject) object).startDate);
				Logger.log("getTimeDifference_oDate 1:" + oDate);
			} else if (((NotifyObject) object).onDate != null) {
				oDate = sdf
						.parse(((NotifyObject) object).onDate);
				Logger.log("getTimeDifference_oDate 1 1:" + oDate);
			} else {
				// With neither date set, the target starts from now. day replaces the day of the
				// month, and TimeUtils.atTimeOfDay applies time in UTC. A day that is not numeric
				// throws NumberFormatException, which is not caught here.
				oDate = new Date();
				if (((NotifyObject) object).day != null) {
					oDate.setDate(Integer
							.parseInt(((NotifyObject) object).day));
				}

				if (((NotifyObject) object).time != null) {
					oDate.setTime(TimeUtils.atTimeOfDay(oDate,
							((NotifyObject) object).time, TimeZone.getTimeZone("UTC")));
				}
				Logger.log("getTimeDifference_oDate 2:" + oDate);
			}

		} else {
			oDate = sdf.parse((String) object);
			Logger.log("getTimeDifference_oDate 3:" + oDate);
		}

		// Formatting now and parsing it back drops the milliseconds, so the result counts whole
		// seconds. For example, a target of 10:00:30 with now at 10:00:00.750 gives 30 rather than
		// 29.
		Date cDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
		Logger.log("getTimeDifference_cDate:" + cDate);

		long diff = oDate.getTime() - cDate.getTime();
		long diffSeconds = diff / 1000;
		return diffSeconds;
	}

	/**
	 * @param notifyObject
	 */
	private boolean addToReceiver(NotifyObject notifyObject, int diffSeconds) {
		Logger.log("addToReceiver_pubId:" + notifyObject.mId);

		// The trigger time is rebuilt from the current clock plus the difference, not from the
		// parsed date.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, diffSeconds);
		Logger.log("addToReceiver_cal:" + calendar.getTime());

		// Updated schedule by alarm manager.
		Intent intent = new Intent(mContext, NotificationReceiver.class);
		// The NotifyObject travels as a Parcelable extra under notifyObj, the key
		// NotificationReceiver reads.
		intent.putExtra(NotificationManager.NOTIFYOBJ, notifyObject);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				REQUEST_CODE_SCHEDULE_UPDATE, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// One day in milliseconds, 86,400,000. Repeating applies only when startDate, endDate, day
		// and time are all set; day "2" gives 172,800,000. The product is computed in long, so a
		// day of 25 or more does not wrap.
		int day = 24 * 60 * 60 * 1000;
		long interval;
		if (notifyObject.startDate != null && notifyObject.endDate != null
				&& notifyObject.day != null && notifyObject.time != null) {
			if (notifyObject.day != null) {
				interval = (long) day * Integer.parseInt(notifyObject.day);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), interval, pendingIntent);
			} else {
				long timeInMilliSeconds = TimeUtils
						.getTimeInMilliSecond(notifyObject.time);
				Logger.log("addToReceiver_timeInMilliSeconds:"
						+ timeInMilliSeconds);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), timeInMilliSeconds,
						pendingIntent);
			}
		} else {
			// Without all four schedule fields, the alarm fires only once.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pendingIntent);
		}

		// Add to map
		addToHashMap(notifyObject.mId);
		return true;
	}

	/**
	 * Stores the shared mNotifyObject, not a parameter, and only when the id has no entry yet, so
	 * the first object scheduled for an id stays. Both branches perform the same put.
	 */
	private void addToHashMap(String id) {
		Logger.log("addToMap_pubId:" + id);

		if (mNotifyHashMap.isEmpty()) {
			mNotifyHashMap.put(id, mNotifyObject);
		} else if ((NotifyObject) mNotifyHashMap.get(id) == null) {
			mNotifyHashMap.put(id, mNotifyObject);
		}

	}

	/**
	 * Does nothing when the id is not present.
	 */
	private void removeFromHashMap(NotifyObject data) {
		if (!mNotifyHashMap.isEmpty() && mNotifyHashMap.containsKey(data.mId)) {
			mNotifyHashMap.remove(data.mId);
			Logger.log("Notification: Removed notification from HashMap");
		}
	}

	/**
	 * Returns the live map, not a copy, or null when it is empty, so callers must check for null.
	 */
	public HashMap<String, Object> getAllNotification() {
		if (!mNotifyHashMap.isEmpty()) {
			return mNotifyHashMap;
		}
		return null;
	}
}
