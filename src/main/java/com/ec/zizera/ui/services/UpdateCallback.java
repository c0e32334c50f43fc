/*
 * Turns service results into app events: success broadcasts a success data-update event followed
 * by an app.data.update event carrying the data, and an error broadcasts only a failure
 * data-update event.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.OnDataUpdateEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

public class UpdateCallback implements IServiceCallBack {

	@Override
	public void setData(Object data) {
		Logger.log("DUM_ ===========setData ========== ");
		AppEventDispatcher.notify(new OnDataUpdateEvent("", EventStatus.SUCCESS));
		AppEventDispatcher.notify(new ApplicationEvent("app.data.update",data));
	}

	@Override
	public void onError(int errorCode, String response) {
		Logger.log("DUM_ ===========onError ========== ");
		AppEventDispatcher.notify(new OnDataUpdateEvent("", EventStatus.FAILURE));
	}
}
