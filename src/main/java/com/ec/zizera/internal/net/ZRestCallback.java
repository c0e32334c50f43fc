package com.ec.zizera.internal.net;

/**
 * Receives the outcome of one REST call, either a result or an error code with a message.
 */
public abstract class ZRestCallback<T> {
	
	public abstract void onSuccess(T result);
	
	public abstract void onError(int errorCode,String message);

	public abstract Class<?> getReturnType();

	/**
	 * This API says whether the callback should be dispatched on the same
	 * thread where the REST call was made or not.
	**/
	public boolean onCallerThread(){
		
		return false;
	}
}
