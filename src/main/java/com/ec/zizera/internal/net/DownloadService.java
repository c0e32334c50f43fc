/*
 * Takes jobs sent as start intents and queues each one in the background. onStartCommand reads the
 * job from the "job" extra and uses the queue named by the optional "job_id" extra, or the default
 * queue when that extra is absent. Binding is refused, so the service is driven only through
 * startService.
 */
package com.ec.zizera.internal.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

public final class DownloadService extends Service {
	
	
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		Job jobToAdd  = null;
        // The intent may be null on a system restart. An intent without a job, like the one the
        // download manager sends when it is created, just brings the service up.
        if(intent != null && intent.getParcelableExtra("job") != null)
        	jobToAdd = (Job) intent.getParcelableExtra("job");
       
        Logger.log("Inside onStartCommand::: "+jobToAdd);
       
        if(jobToAdd != null){
        	Logger.log("Adding job "+jobToAdd+" , "+jobToAdd.isPersistent());
        	
        	JobManager jobManager = null;
        	
        	String jobID = intent.getStringExtra("job_id");
        	
        	if(jobID != null)
        		jobManager = ZizeraJobManager.getJobManager(jobID);
        	else
        		jobManager = ZizeraJobManager.getDefaultJobManager();
        	
        	jobManager	.addJobInBackground(jobToAdd);
        }   
        
		// Not sticky: if the process is killed, the system does not recreate the service unless
		// start intents are still pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		
		Logger.log("Inside onDestroy() of DownloadService");
		super.onDestroy();
	}
	
}
