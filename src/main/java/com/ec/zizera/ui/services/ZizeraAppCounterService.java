/*
 * Counter service backed by the static HitsCounter store. update adds a value to a named counter,
 * get and the callback form of update report its current count, and reset passes the name to
 * HitsCounter.reset.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.HitsCounter;

public class ZizeraAppCounterService implements IAppCounterService {
	@Override
	public void update(String countername, Integer value,
			DefaultServiceCallback callback) {
		HitsCounter.add(countername, value);
		callback.setData(HitsCounter.getCount(countername));
	}

	@Override
	public void update(String countername, Integer value) {
		HitsCounter.add(countername, value);
	}

	@Override
	public void get(String countername, DefaultServiceCallback callback) {
		callback.setData(HitsCounter.getCount(countername));
	}

	@Override
	public void reset(String countername) {
		HitsCounter.reset(countername);
	}

}
