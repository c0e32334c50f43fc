package com.ec.zizera.notification;

/**
 * How a notification is presented when it is delivered. Parcels carry ordinal() and read it back
 * with values().
 */
public enum MessageType {
	ALERT,
	TOAST,
	STATUS_BAR,
	OK_CANCEL,
	PUSH_NOTIFICATION,
	SCHEDULE_UPDATE,
	REMOVE_EXPIRED_CONTENT
}
