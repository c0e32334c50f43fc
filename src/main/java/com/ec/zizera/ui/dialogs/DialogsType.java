/*
 * Lists the dialog kinds carried by ZDialog and ShowDialogEvent, covering update prompts, network
 * and error states, info and app-close alerts.
 */
package com.ec.zizera.ui.dialogs;

/**
 * Dialog types.
 */
public enum DialogsType
{
		NOTIFY_UPDATE,
		NOTIFY_UPGRADE,
		NOTIFY_PLAYSTORE_UPDATE,
		
		NO_NETWORK,
		CONNECTED_TO_NETWORK,
		NOTIFICATION,
		NETWORK_ERROR,
		ERROR,
		REPOCOPY_ERROR,
		LOCATION_NOT_DETECTED,
		NO_IKEA_LOCATOR,
		NO_CONTENT_ERROR,
		APP_INFO,
		APP_CLOSE_ALERT,
		APP_CLOSE_ACTIVITY,
		
}
