/*
 * Turns scheduled notifications delivered as broadcasts into output the user can see. onReceive
 * pulls the parcelled object out of the intent and keeps it only if it is a ZizeraNotification.
 * sendNotification then drops a repeat of the last id and notifications for another locale, and
 * dispatches on the message type. Only STATUS_BAR builds and posts a system notification, through
 * the public static sendStatusBarNotification; every other type only logs.
 */
package com.ec.zizera.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.ec.zizera.R;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.NotificationActions;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZDialog;
import com.ec.zizera.util.Utils;

/**
 * Class for receive notification.
 */
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * The last notification this receiver instance handled; it is used to drop a repeated delivery
	 * of the same id.
	 */
	private ZizeraNotification zNotification ;

	/**
	 * Tapping opens the splash activity only when the action names a state that StateHandler
	 * knows; otherwise an empty Intent is used. Utils.stringToInt turns the id into an int that
	 * serves as both the PendingIntent request code and the notification id. A second post for the
	 * same id therefore replaces the notification on screen, and FLAG_UPDATE_CURRENT refreshes the
	 * stored extras.
	 */
	public static void sendStatusBarNotification(Context mContext,ZizeraNotification zNotification){
        Intent intent = null;
        if(zNotification.getAction()!=null){
            NotificationActions actions = zNotification.getAction();
            String state = actions.getState();
            if(state != null && StateHandler.hasState(state)){
                intent = new Intent(mContext, StateHandler.getInstance().getActivity("splash"));
                // NEW_TASK is required to start an activity from a context that is not an
                // activity, such as a receiver.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pageID", "splash");
                // The parameters extra carries the action params as text, and only when they are
                // present.
                if(actions.getParams()!=null)
                intent.putExtra("parameters",  zNotification.getAction().getParams().toString());
            }else{
                intent = new Intent();
            }
        }else{
            intent = new Intent();
        }
        String message = zNotification.getmMessageText();

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, Utils.stringToInt(zNotification.getId()),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The title and the body both use the message text; BigTextStyle shows the full text when
        // the notification is expanded.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setContentTitle(zNotification.getmMessageText())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message)).setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.appicon).build();
        // Sets auto-cancel again on the built flags, so a tap dismisses the notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(Utils.stringToInt(zNotification.getId()), notification);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("Notification : NotificationReceiver onReceive ");
		// The intent carries the object under notifyObj, either inside a bundle under
		// notifyObjBundle or directly as an extra.
		Bundle extras = intent.getBundleExtra("notifyObjBundle");
		Parcelable notifyObj = extras != null ? extras.getParcelable("notifyObj")
				: intent.getParcelableExtra("notifyObj");

		// A NotifyObject, which Notifications schedules under the same key, is not a
		// ZizeraNotification, so it stops here.
		if (notifyObj instanceof ZizeraNotification) {
			sendNotification(context, notifyObj);

		}
	}

	private void sendNotification(Context context, Parcelable notifyObj) {
		Logger.log("Notification : NotificationReceiver onReceive sendNotification .. ");
		// Only the id of the last notification this instance held is compared, ignoring case. An
		// earlier id that comes back after a different one is shown again.
		if (zNotification != null
				&& zNotification.getId().equalsIgnoreCase(((ZizeraNotification) notifyObj).getId())) {
			Logger.log("Notification : NotificationReceiver onReceive return: Existing::"+zNotification.getId());
			return;
		}
		zNotification = (ZizeraNotification) notifyObj;
		// The notification is skipped when the user locale is set, is not empty, is not the
		// literal text locale, and differs from the notification's localeCode, ignoring case. For
		// example, user en_US and notification fr_FR are skipped, while an unset user locale lets
		// every notification through.
		if (UserPreferences.getLocaleCode(false) != null && !UserPreferences.getLocaleCode(false).equalsIgnoreCase("") && !UserPreferences.getLocaleCode(false).equalsIgnoreCase("locale") && !UserPreferences.getLocaleCode(false).equalsIgnoreCase(zNotification.localeCode)) {
			Logger.log("Notification : NotificationReceiver onReceive return.. Don't Show Visitied markets notifications to Current market::"+zNotification.getId()+";localecode:"+zNotification.localeCode+";UserPreferences.LOCALE:"+UserPreferences.getLocaleCode(false));
			return;
		}
		MessageType messageType = zNotification.getMessageType();
		zNotification.getNotificationText();
		Logger.log("Notification : NotificationReceiver onReceive :sendNotification:::"+zNotification.getId()+";Time:"+zNotification.getNotifyTime()+";localeCode:"+zNotification.localeCode);
		// A null message type throws NullPointerException at this switch.
		switch (messageType) {
		case ALERT:
			Logger.log("add sendNotification 1:");
			break;

		case TOAST:
			Logger.log("add sendNotification 2:");
			break;

		case STATUS_BAR:
			Logger.log("add sendNotification 3:");
			sendStatusBarNotification(context, zNotification);
			break;

		case PUSH_NOTIFICATION:
			Logger.log("add sendNotification 4:");
			break;

		case SCHEDULE_UPDATE:
			Logger.log("add sendNotification 5:");
			break;
			
		case REMOVE_EXPIRED_CONTENT:
			Logger.log("add sendNotification 6:");
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a ZDialog of type NOTIFICATION, built on the application context, with the given title
	 * and message.
	 */
	private void alertNotification(String title, String message) {
		Logger.log("alertNotification:");
		ZDialog mDialog = new ZDialog(ZizeraApplication.getContext());
		mDialog.show(DialogsType.NOTIFICATION, title, message);
	}

}
