/*
 * Keeps a process-wide registry of scheduled BaseNotification objects, keyed by id, and keeps it
 * in step with the alarms held by ZizeraAlarmManager. addNotification first clears any alarm
 * already set for the id and drops notifications whose status is removed. It then schedules and
 * records only those whose time difference is still above zero after dividing by 1000.
 * removeNotification takes either one notification or the text of a JSON array of objects with an
 * id, and cancels the alarm and map entry for each. The constants name JSON and intent keys that
 * the other notification classes share.
 */
package com.ec.zizera.notification;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.BaseNotification;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {

	/**
	 * Intent and bundle key names: NotificationReceiver looks for the object under notifyObj,
	 * either directly or inside a bundle stored under notifyObjBundle.
	 */
	public static final String NOTIFYOBJBUNDLE = "notifyObjBundle";
	public static final String NOTIFYOBJ = "notifyObj";
	public static final String MARKETID = "marketId";
	public static final String LANGUAGEID = "languageId";
	public static final String SETTINGS = "settings";
    public static final String CLOSE = "close";
    public static final String OK = "ok";

	// CMS_Related_Keys
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final String NOTIFICATION_TEXT = "notification_text";
	public static final String MESSAGE_TYPE = "message_type";
	public static final String MESSAGE_TEXT = "message";
	/**
	 * The Z is quoted, so it is matched as a literal character and the zone has to be set on the
	 * formatter separately.
	 */
	public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String STATUS = "status";
	public static final String NOTIFICATION_STATUS_PUBLISHED = "published";
	public static final String NOTIFICATION_STATUS_REMOVED = "removed";
	public static final String ACTION = "action";
	public static final String ACTION_PARAMS = "params";
	public static final String SCHEDULE_TIME = "schedule_time";
	public static final String END_DATE = "end_date";
    public static final String STATE = "state";

    public static final String ON_SELECT_ACTION = "onSelectAction";
	public static final String MODEL = "model";

	public static final String INTERVAL = "interval";
	public static final String ON_DATE = "onDate";
	public static final String ONLINE_DATE = "online";
	public static final String START_DATE = "start_date";
	public static final String SCHEDULED_DAY = "day";
	public static final String SCHEDULED_TIME = "time";
	public static final String DURATION = "duration";
	public static final String ID = "id";
	public static final String EXPIRY_DATE = "expiry_date";

	/**
	 * The key is the notification id and the value is the BaseNotification. The map is public, so
	 * other code can read or change it directly.
	 */
	public HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();

	private static NotificationManager mNfFactory;

	private NotificationManager() {
	}

	/**
	 * Creates the single instance lazily; synchronized so that two first callers cannot each
	 * create one.
	 */
	public static synchronized NotificationManager getInstance() {
		if (mNfFactory == null) {
			mNfFactory = new NotificationManager();
		}
		return mNfFactory;
	}

	public void addNotification(BaseNotification notifyObject) {
		Logger.log("Notification :: addNotification::isAlarmSet:"
				+ ZizeraAlarmManager.getInstance().isAlarmSet(
						notifyObject.getId()));
		// Any alarm already set for the id is cleared first, so adding an id again, including
		// through editNotifications, replaces the alarm instead of duplicating it.
		if (ZizeraAlarmManager.getInstance().isAlarmSet(notifyObject.getId())) {
			removeNotification(notifyObject);
			Logger.log("Notification :: removed notification "+notifyObject.getId());
		}

		// This check runs after the cleanup above, so a removed status ends with no alarm and no
		// map entry for that id.
		if (notifyObject.getStatus().equals(NOTIFICATION_STATUS_REMOVED)) {
			Logger.log("Notification :: NOTIFICATION_STATUS_REMOVED"+notifyObject.getId());
			return;
		}

		long diffSeconds = ZizeraAlarmManager.getInstance().getTimeDifference(
				notifyObject);
		Logger.log("Time different with local " + diffSeconds);
		if (diffSeconds > 0) {
			// Integer division: a positive difference below 1000 becomes 0, and the notification
			// is then neither scheduled nor recorded. For example, 999 gives 0 and 5000 gives 5.
			diffSeconds = diffSeconds / 1000;
			if (diffSeconds > 0) {
				removeNotification(notifyObject);
				ZizeraAlarmManager.getInstance().setAlarm(notifyObject);
				addToHashMap(notifyObject);
				Logger.log("Notification :: addToHashMap"+notifyObject.getId());
			}
		}

	}

	public void removeNotification(Object data) {
		Logger.log("Notification :: _ removeNotification_data:" + data);
		try {
			if (data instanceof BaseNotification) {
				Logger.log("Notification :: _ removeNotification_stopDate:");
				BaseNotification notificationObject = (BaseNotification) data;
				ZizeraAlarmManager.getInstance().removeAlarm(
						notificationObject.getId());
				removeFromHashMap(data);
			} else {
				// Any input that is not a notification is read as the text of a JSON array of
				// objects, each of which needs an id. A JSONException stops the loop, and entries
				// removed before it stay removed.
				JSONArray notificationsResponse = new JSONArray(String.valueOf(data));

				for (int i = 0; i < notificationsResponse.length(); i++) {
					JSONObject jsonObject = notificationsResponse
							.getJSONObject(i);
					String notificationId = jsonObject.getString(ID);
					BaseNotification removableNotification = getNotificationById(notificationId);
					// The alarm is cancelled by id even when the map has no entry for that id.
					if (removableNotification != null) {
						ZizeraAlarmManager.getInstance().removeAlarm(
								removableNotification.getId());
						removeFromHashMap(removableNotification);
					} else {
						ZizeraAlarmManager.getInstance().removeAlarm(
								notificationId);
					}
					Logger.log("Notification :: _ Notification: Removed notification");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void editNotifications(BaseNotification notifyObject) {
		addNotification(notifyObject);
	}

	/**
	 * isAvailable compares values with equals, not ids, so a different object with an id already
	 * present still replaces the stored entry.
	 */
	public void addToHashMap(BaseNotification notifyObject) {
		Logger.log("addToMap_pubId:" + notifyObject.getId());
		if (!isAvailable(notifyObject)) {
			mNotifyHashMap.put(notifyObject.getId(), notifyObject);
		}
	}

	public void removeFromHashMap(Object notifyObject) {
		// Entries are keyed by notification id
		if (notifyObject instanceof BaseNotification) {
			mNotifyHashMap.remove(((BaseNotification) notifyObject).getId());
		} else {
			// Any other object is used directly as the key.
			mNotifyHashMap.remove(notifyObject);
		}
	}

	private BaseNotification getNotificationById(String notificationId) {
		return (BaseNotification) mNotifyHashMap.get(notificationId);
	}

	/**
	 * True when the object is one of the stored values; the emptiness check only skips the value
	 * scan.
	 */
	public boolean isAvailable(Object object) {
		if (!mNotifyHashMap.isEmpty() && mNotifyHashMap.containsValue(object)) {
			return true;
		}
		return false;
	}
}
