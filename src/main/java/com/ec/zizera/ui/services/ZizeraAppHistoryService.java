/*
 * Navigation history service over the shared AppHistory instance. back steps that history back,
 * broadcasts the resulting ZUrl in a HistoryCaptureEvent so listeners can react, and then logs it.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

public class ZizeraAppHistoryService implements IAppHistoryService {
	@Override
	public void back() {
		ZUrl previous = AppHistory.getInstance().back();
		// The event carries whatever AppHistory.back returned, and it is sent before the log line.
		AppEventDispatcher.notify(new HistoryCaptureEvent(previous));
		Logger.log("HISTORY_ back:" + previous);
	}

	@Override
	public void forward() {

	}

	@Override
	public void go(int relativeIndex) {

	}

	@Override
	public void pushState(String data) {

	}

	@Override
	public void pushState(String data, String title) {

	}

	@Override
	public void pushState(JSONObject data, String title) {

	}

	@Override
	public void pushState(JSONObject data, String title, String url) {

	}

	@Override
	public void replaceState(String data, String title, String url) {

	}
}
