/*
 * Schedules, cancels and checks one-shot wake-up alarms that broadcast a notification to a
 * receiver at its notify time. One lazily built instance holds the system AlarmManager and a
 * single receiver Intent that every call reuses. setAlarm gets the milliseconds left from
 * getTimeDifference (which uses getNotifyDate), turns them into a Calendar with getCalender, and
 * registers a PendingIntent keyed by a request code derived from the notification id. removeAlarm
 * and isAlarmSet rebuild that same PendingIntent to cancel or probe it.
 */
package com.ec.zizera.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.BaseNotification;
import com.ec.zizera.notification.parsing.UpdateNotification;
import com.ec.zizera.util.TimeUtils;
import com.ec.zizera.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ZizeraAlarmManager
{

	/**
	 * Set on the first getInstance call and returned by every later one.
	 */
	public static ZizeraAlarmManager	mZizeraAlaramMgr;
	public AlarmManager					mAlarmManager	= (AlarmManager) ZizeraApplication.getContext().getSystemService(
																Context.ALARM_SERVICE);
	/**
	 * Shared by all alarms; each setAlarm overwrites its bundle extra, and alarms differ only by
	 * their id-derived request code.
	 */
	private Intent						mNotificationReceiverIntent;


	/**
	 * The receiver intent goes to the class Settings names, or to NotificationReceiver when it names
	 * none.
	 */
	private ZizeraAlarmManager()
	{
		mNotificationReceiverIntent = new Intent(ZizeraApplication.getContext(), Settings.getNotificationReciever() != null
			? Settings.getNotificationReciever() : NotificationReceiver.class);
	}

	// ------- Singleton Methods ---------------
	/**
	 * <p>
	 * Creates singleton
	 * </p>
	 * 
	 */
	public static ZizeraAlarmManager getInstance()
	{
		if (mZizeraAlaramMgr == null) {
			mZizeraAlaramMgr = new ZizeraAlarmManager();
		}
		return mZizeraAlaramMgr;
	}


	// ---------- Alarm related functionality ----------------
	/**
	 * <p>
	 * Set alarm get alaram Triger
	 * </p>
	 * 
	 * @param pNotification
	 * 
	 */
	public void setAlarm(BaseNotification pNotification)
	{

		// Negative when the time has passed; -1 also covers a missing id or notify time.
		long timeDiffWithLocal = getTimeDifference(pNotification);

		// Zero still schedules, for the current moment.
		if (timeDiffWithLocal >= 0 && (timeDiffWithLocal / 1000) >= 0) {
			Calendar alarmTime = getCalender(timeDiffWithLocal);
			Bundle b = new Bundle();
			// The notification's own writeToParcel decides which fields reach the receiver.
			b.putParcelable("notifyObj", pNotification);
			mNotificationReceiverIntent.putExtra("notifyObjBundle", b);

			// FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same request code so
			// these new extras are the ones delivered.
			PendingIntent notifydataPI = PendingIntent.getBroadcast(ZizeraApplication.getContext(),
				Utils.stringToInt(pNotification.getId()), mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Logger.log("Notification :: SetAlarm :nNdataID:::" + pNotification.getId() + ";CalTimeMillies:"
				+ alarmTime.getTimeInMillis() + ";timeDiffWithLocal:" + timeDiffWithLocal);

			// RTC_WAKEUP reads the time as wall-clock epoch milliseconds and wakes the device when
			// it arrives.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), notifydataPI);
		} else {
			Logger.log("Notification :: Time is old for notification :nNdataID:::" + pNotification.getId() + ";nNdata:"
				+ pNotification);
		}

	}

	/**
	 * Adds the offset to now, split into hours, minutes, seconds and leftover milliseconds:
	 * 3,723,500 ms becomes 1 h, 2 min, 3 s and 500 ms, so the result is now plus 1:02:03.5. A zero
	 * or negative offset returns now unchanged.
	 */
	private Calendar getCalender(long timeDiffWithLocal)
	{
		long minutes;
		long seconds;
		long hours;
		long timerInOneMiliSec;

		Calendar alarmTime = Calendar.getInstance();

		if (timeDiffWithLocal > 0) {
			try {
				hours = TimeUnit.MILLISECONDS.toHours(timeDiffWithLocal);
				timeDiffWithLocal -= TimeUnit.HOURS.toMillis(hours);
				minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiffWithLocal);
				timeDiffWithLocal -= TimeUnit.MINUTES.toMillis(minutes);
				seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiffWithLocal);
				timerInOneMiliSec = timeDiffWithLocal - TimeUnit.SECONDS.toMillis(seconds);
				if (hours > 0) {
					alarmTime.add(Calendar.HOUR, (int) hours);
				}
				if (minutes > 0) {
					alarmTime.add(Calendar.MINUTE, (int) minutes);
				}
				if (seconds > 0) {
					alarmTime.add(Calendar.SECOND, (int) seconds);
				}
				if (timerInOneMiliSec > 0) alarmTime.add(Calendar.MILLISECOND, (int) timerInOneMiliSec);
				Logger.log("Notification :: getCalender hours:" + hours + ";minutes:" + minutes + ";seconds:" + seconds
					+ ";timeDiffWithLocal:" + timerInOneMiliSec);
			} catch (Exception ex) {

			}
		}
		return alarmTime;
	}

	/**
	 * <p>
	 * Remove alarm of specified notification
	 * </p>
	 * 
	 * @param pNotificationId
	 *            Notification id
	 * 
	 */
	public void removeAlarm(String pNotificationId)
	{

		// Uses the same context, intent and request code as setAlarm, so the cancel targets that
		// alarm.
		PendingIntent notifydataPI = PendingIntent.getBroadcast(ZizeraApplication.getContext(),
			Utils.stringToInt(pNotificationId), mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager.cancel(notifydataPI);
		// Cancelling the PendingIntent itself as well makes a later isAlarmSet for this id return
		// false.
		notifydataPI.cancel();
		Logger.log("Notification ::removeAlarm::Notification is now removed id:" + pNotificationId);
	}


	/**
	 * <p>
	 * Tells whether the alarm is set for specified notification id or not.
	 * </p>
	 * 
	 * @param pNotificationId
	 *            Notification id
	 * @return boolean
	 */
	public boolean isAlarmSet(String pNotificationId)
	{
		boolean alaramSet = false;
		// FLAG_NO_CREATE yields null rather than creating a PendingIntent when no matching one
		// exists.
		PendingIntent intent = PendingIntent.getBroadcast(ZizeraApplication.getContext(),
			Utils.stringToInt(pNotificationId), mNotificationReceiverIntent, PendingIntent.FLAG_NO_CREATE);
		if (intent != null) {
			alaramSet = true;
		}
		Logger.log("Notification::isAlarmSet:" + alaramSet);
		return alaramSet;
	}

	/**
	 * <p>
	 * return notification time based on date and time
	 * </p>
	 * 
	 * @param notify
	 * @return Date
	 */
	public Date getNotifyDate(BaseNotification notify)
	{
		Date oDate = null;

		if (notify != null) {
			oDate = TimeUtils.getDate(notify.getNotifyTime());
			Logger.log(" getTimeDifference_oDate 1:" + oDate);
		}

		// Update notifications discard the parsed time: the date starts from now, day sets the day
		// of month ("15" gives the 15th of this month) and time sets the time of day. A
		// non-numeric day throws, which getTimeDifference catches.
		if (notify instanceof UpdateNotification) {

			oDate = new Date();
			UpdateNotification updateNotify = (UpdateNotification) notify;
			if (updateNotify.getDay() != null) {
				oDate.setDate(Integer.parseInt(updateNotify.getDay()));
			}
			if (updateNotify.getTime() != null) {
				oDate.setTime(TimeUtils.atTimeOfDay(oDate, updateNotify.getTime(), TimeZone.getDefault()));
			}
			Logger.log(" getTimeDifference_oDate 2:" + oDate);

		}
		return oDate;
	}

	/**
	 * <p>
	 * return time difference in milliseconds between notification time and device Calender time
	 * </p>
	 * 
	 * @param notify
	 * @return long
	 */
	public long getTimeDifference(BaseNotification notify)
	{
		// Every early return or caught exception leaves -1, which setAlarm treats as too old to
		// schedule.
		long timeDiff = -1;
		try {
			if (notify == null || notify.getId() == null || notify.getNotifyTime() == null
				|| notify.getNotifyTime().equalsIgnoreCase("") || notify.getNotifyTime().equalsIgnoreCase("null")) {
				return timeDiff;
			}

			Date oDate = getNotifyDate(notify);
			Date currentGMT = TimeUtils.getCurrentGMTDate();
			Logger.log("Notification ::  getTimeDifference oDate::+" + oDate + ";_cDate:" + currentGMT + ";Diff:::"
				+ (oDate.getTime() - currentGMT.getTime()));
			// Both dates are compared as epoch milliseconds, so a positive value means the notify
			// time lies in the future.
			timeDiff = oDate.getTime() - currentGMT.getTime();
		} catch (Exception ex) {

		}
		return timeDiff;

	}
}
