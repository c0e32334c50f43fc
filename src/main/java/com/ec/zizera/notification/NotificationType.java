package com.ec.zizera.notification;

/**
 * Kind of a notification. Parcels carry ordinal(), and the Parcel constructors of NotifyObject,
 * PublicationNotification and UpdateNotification map 0 to 5 back by hand, so the first six
 * constants must keep this order.
 */
public enum NotificationType {
	TOAST,
	ALERT,
	STATUS_BAR,
	PUSH_NOTIFICATION,
	SCHEDULE_UPDATE,
	REMOVE_EXPIRED_CONTENT,
	TIME
}
