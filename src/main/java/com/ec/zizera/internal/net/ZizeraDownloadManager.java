/*
 * Accepts download requests and turns each into a job that reaches DownloadService through a start
 * intent. The service queues the job on the default job manager, or on a named one when a job ID
 * is given. Every method that takes a request or job returns early in offline mode. Pause, resume
 * and cancel act directly on the job managers that ZizeraJobManager keeps by ID. Request holds the
 * download parameters, orders itself by priority and then by creation order, and is Parcelable.
 */
package com.ec.zizera.internal.net;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.DownloadResourceJob;
import com.ec.zizera.internal.jobs.PersistDownloadResourceJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ZizeraDownloadManager {

	final String TAG = "DownloadManager : ";
	
	/**
	 * Shared by all requests: each new Request takes the next value, starting at 1, which gives a
	 * creation order used to break priority ties.
	 */
	private static final AtomicInteger sequenceNumberGenerator = new AtomicInteger();

	private static ZizeraDownloadManager mDownloadManager = null;

	/**
	 * The first access starts DownloadService with no job extra, so the service comes up without
	 * queuing anything.
	 */
	private ZizeraDownloadManager(){
		
		Intent intent = new Intent(ZizeraApplication.getContext(), DownloadService.class);
        ZizeraApplication.getContext().startService(intent);

	}

	public static ZizeraDownloadManager getDownloadManager() {

		// Creation runs under the class lock, so concurrent first calls build the singleton and
		// start the service only once.
		synchronized (ZizeraDownloadManager.class) {
			
			if (mDownloadManager == null)
				mDownloadManager = new ZizeraDownloadManager();
		}

		return mDownloadManager;
	}

	public void addToQueue(Request request) {
		
		if(AppManager.isOfflineMode()){
			Logger.log("BLOCK_ Queue download manager is blocked");
			return;
		}
		
		Logger.log(TAG + "Request adding to service ::" +request);
		
		Logger.log(TAG + "Request added to service ::" +request.getSource());
		
		// Persistent requests get the persisted job type; all others get the plain download job.
		if(request.isPersist()){
			addJob(new PersistDownloadResourceJob(request));
		}
		else
			addJob(new DownloadResourceJob(request));
	}
	
	public void addToQueue(Request request,String jobID) {
		
		
		if(AppManager.isOfflineMode()){
			
			Logger.log("BLOCK_ Queue download manager is blocked");
			
			// This overload also reports the block: the request's event, when present, is marked
			// FAILED with an error code and dispatched.
			if(request.getEventToDispatch() != null){
				request.getEventToDispatch().setStatus(DownloadState.FAILED);
				request.getEventToDispatch().setErrorCode(9999);
				AppEventDispatcher.notify(request.getEventToDispatch());
			}
			
			return;
		}
		
		if(request.isPersist()){
			addJob(jobID,new PersistDownloadResourceJob(request));
		}
		else
			addJob(jobID,new DownloadResourceJob(request));
		
	}
	
	public void addJob(String jobID,Job jobToAdd) {
		
		if(AppManager.isOfflineMode()){
			Logger.log("BLOCK_ Queue download manager is blocked");
			return;
		}
		
		// The job and queue ID travel as intent extras; the service reads them back under the same
		// keys, "job" and "job_id".
		Intent intent = new Intent(ZizeraApplication.getContext(), DownloadService.class);
		intent.putExtra("job", jobToAdd);
        intent.putExtra("job_id", jobID);
        
		ZizeraApplication.getContext().startService(intent);
	}
	
	public void addJob(Job jobToAdd) {
		
		Logger.log("Adding job.."+jobToAdd);
		if(AppManager.isOfflineMode()){
			Logger.log("BLOCK_ Queue download manager is blocked");
			return;
		}

		// With no job_id extra, the service falls back to the default job manager.
		Intent intent = new Intent(ZizeraApplication.getContext(), DownloadService.class);
		intent.putExtra("job", jobToAdd);
		ZizeraApplication.getContext().startService(intent);

	}
	
	public void pause(String jobID){
		
		// Stops the job manager registered for this ID until resume starts it again; a null
		// manager is skipped.
		JobManager jobManager = ZizeraJobManager.getJobManager(jobID);
		
		if(jobManager != null)
			jobManager.stop();
	}
	
	public void resume(String jobID){
		
		JobManager jobManager = ZizeraJobManager.getJobManager(jobID);
		
		if(jobManager != null)
			jobManager.start();
	}
	
	public void pause(){
		
		JobManager jobManager = ZizeraJobManager.getDefaultJobManager();
		
		if(jobManager != null)
			jobManager.stop();
	}
	
	public void resume(){
		
		JobManager jobManager = ZizeraJobManager.getDefaultJobManager();
		
		if(jobManager != null)
			jobManager.start();
	}
	
	public void pauseAll(){
		
		// Walks the IDs that ZizeraJobManager reports as running and pauses each one.
		for(String id:ZizeraJobManager.getCurrentRunningIds()){
			pause(id);
		}
	}
	
	public void resumeAll(){
		
		for(String id:ZizeraJobManager.getCurrentRunningIds()){
			resume(id);
		}
	}
	
	public void cancel(String jobID){
		
		ZizeraJobManager.cancelJobManager(jobID);
	}
	
	public void cancelAndremove(String jobID){
		
		ZizeraJobManager.removeJobManager(jobID);
	}
	
	public void cancelAll(){
		
		for(String id:ZizeraJobManager.getCurrentRunningIds()){
			cancel(id);
		}
	}
	
	public void cancelAndRemoveAll(){
		
		for(String id:ZizeraJobManager.getCurrentRunningIds()){
			cancelAndremove(id);
		}
	}

	public static class Request implements Comparable<Request>, Parcelable {

		/**
		 * Defaults to MEDIUM; compareTo uses priority and sequenceNumber together.
		 */
		private Priority priority = Priority.MEDIUM;

		private int sequenceNumber;

		private String source;
		
		private String destination;
		
		private HashMap<String, String> queryParams;
		
		private int retryCount = 0;

		private AssetDownloadEvent eventToDispatch;
		
		private boolean canUseCache = true;
		
		private boolean persist = false;
		
		private boolean canForceDownload = false;

        /**
         * Restores fields in exactly the order writeToParcel writes them. The two booleans come
         * back from one packed array, canUseCache then persist. The sequence number is copied, not
         * drawn from the counter.
         */
        private Request(Parcel pacel){
        	
        	this.source = pacel.readString();
        	// Priority is stored as its ordinal, so reordering the Priority constants would change
        	// both parcelled values and sort order.
        	this.priority = Priority.values()[pacel.readInt()];
        	this.sequenceNumber = pacel.readInt();
        	this.destination = pacel.readString();
        	this.retryCount = pacel.readInt();
        	this.eventToDispatch = pacel.readParcelable(getClass().getClassLoader());
        	this.queryParams = (HashMap<String, String>) pacel.readSerializable();
        	boolean[] data = new boolean[2];
        	pacel.readBooleanArray(data);
        	
        	this.canUseCache = data[0];
        	this.persist = data[1];
        }
		
		public Request(String source, String destination) {

			this.source = source;
			this.sequenceNumber = sequenceNumberGenerator.incrementAndGet();
			this.destination = destination;
		}
		
		public Request(String source,HashMap<String,String> queryParams,String destination) {

			this.source = source;
			this.sequenceNumber = sequenceNumberGenerator.incrementAndGet();
			this.destination = destination;
			this.queryParams = queryParams;
		}

		/**
		 * Example: a HIGH request with sequence 7 against a MEDIUM one with sequence 3 gives 0 - 1
		 * = -1, so the newer HIGH one sorts first. Two MEDIUM requests with sequences 3 and 7 give
		 * 3 - 7 = -4, so the older one stays ahead.
		 */
		@Override
		public int compareTo(Request another) {

			Priority left = this.priority;
			Priority right = another.priority;
			// High-priority requests are "lesser" so they are sorted to the
			// front.
			// Equal priorities are sorted by sequence number to provide FIFO
			// ordering.
			return left == right ? this.sequenceNumber - another.sequenceNumber
					: left.ordinal() - right.ordinal();
		}
		
		/**
		 * Two requests are equal when their sources match; destination, priority and all other
		 * fields are ignored.
		 */
		@Override
		public boolean equals(Object o) {
			
			return ((Request)o).getSource().equals(source);
		}
		
		public String getSource(){
			return source;
		}
		
		public AssetDownloadEvent getEventToDispatch(){
			return eventToDispatch;
		}
		
		public void setEventToDispatch(AssetDownloadEvent pEvent){
			eventToDispatch = pEvent;
		}
		
		public String getDestination(){
			return destination;
		}
		
		public Priority getPriority(){
			return priority;
		}
		
		public void setPriority(Priority pPriority){
			priority = pPriority;
		}
		
		public boolean isCanUseCache() {
			return canUseCache;
		}

		public void setCanUseCache(boolean canUseCache) {
			this.canUseCache = canUseCache;
		}
		
		public boolean isPersist() {
			return persist;
		}

		public void setPersist(boolean pPersist) {
			this.persist = pPersist;
		}

		public HashMap<String, String> getQueryParams() {
			return queryParams;
		}
		
		public void setForceDownload(boolean pDownload){
			canForceDownload = pDownload;
		}
		
		public boolean isForce(){
			return canForceDownload;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel out, int index) {
			
			out.writeString(source);
			out.writeInt(priority.ordinal());
			out.writeInt(sequenceNumber);
			out.writeString(destination);
			out.writeInt(retryCount);
			out.writeParcelable(eventToDispatch, 0 );
			out.writeSerializable(queryParams);
			// Only canUseCache and persist are packed into this array, and the reading constructor
			// expects exactly these two entries in this order.
			out.writeBooleanArray(new boolean[]{canUseCache,persist});
		}

		
		
		public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
			
			@Override
			public Request createFromParcel(Parcel parcel) {
				return new Request(parcel);
			}

			@Override
			public Request[] newArray(int size) {

				return new Request[size];
			}
		};
	}
	
	/**
	 * Priority values. Requests will be processed from higher priorities to
	 * lower priorities, in FIFO order.
	 */
	public enum Priority {
		/**
		 * Declaration order is the ranking: HIGH has ordinal 0 and so sorts first in compareTo.
		 */
		HIGH, MEDIUM, LOW
	}
}
