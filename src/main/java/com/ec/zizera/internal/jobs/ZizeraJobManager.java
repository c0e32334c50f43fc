package com.ec.zizera.internal.jobs;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.download.ResourceDownloadListener;
import com.ec.zizera.internal.jobs.serializer.JobQueueSerializer;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.PublicationPageIndexListener;
import com.ec.zizera.publications.ResourcesBundleDownloaderJob;
import com.ec.zizera.publications.ResourcesDownloadListener;
import com.ec.zizera.publications.ResourcesItemsDownloaderJob;

import de.greenrobot.common.StringUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ZizeraJobManager is the central class for {@link com.birbit.android.jobqueue.JobManager}. It manages jobs
 * which will be added or removed from queue to execute some functionality. It provides way to generate a
 * job id for each type of job. It also has a listener part to tell the registered listener
 * for this when some event happens related to this job.
 */

public final class ZizeraJobManager {
    /**
     * Load factor passed to the builder, used only when a config has more than one consumer.
     */
    private static final int DEFAULT_LOADFACTOR = 3;
    private static final int COUNSUMER_RESOURCE_LOADFACTOR = 100;

    private static final String TABLE_PENDING_JOBS = "pendingjobs";
    private static final String JOB_TYPE_KEY = "job_type";

    private static final String TAG = "JobManager : ";
    private static final String DEFAULT_JOB_ID = "default_job_id";
    private static final String REST_CALL_JOB_ID = "restcall_job_id";
    private static final String PUBLICATION_PAGE_INDEX_PREFIX = "pub_index_";
    private static final String RESOURCE_DOWNLOAD_ID_PREFIX = "res_";

    private static final String PUBLICATION_PAGE_DOWNLOAD_ID_PREFIX = "page_";
    /**
     * Job ids are built as key + '-' + id, for example "pub_index_-42". The part before the first
     * '-' selects the config again.
     */
    private static final Character JOBTYPE_AND_ID_SEPERATOR = '-';

    private static final int WAIT_PERIOD = 1;

    //Add a config for every job so that zizera indentify the job handler before starting
    private static HashMap<String, JobManagerConfig> jobManagerConfigHashMap = new HashMap<String, JobManagerConfig>() {
        {
            put(DEFAULT_JOB_ID, new JobManagerConfig(DEFAULT_LOADFACTOR));
            //config for the rest call
            put(REST_CALL_JOB_ID, new JobManagerConfig(DEFAULT_LOADFACTOR));
            //config for download of resource
            put(RESOURCE_DOWNLOAD_ID_PREFIX, new JobManagerConfig(COUNSUMER_RESOURCE_LOADFACTOR, new JobQueueSerializer(PersistDownloadResourceJob.CREATOR), JOBTYPE.RESOURCE_DOWNLOAD));
            put("add_to_publication_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(AddToPublicationDownloadQueue.CREATOR), JOBTYPE.PUBLICATION_DOWNLOAD));
            put("add_to_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(AddToDownloadQueueJob.CREATOR)));
            put("data_index_job", new JobManagerConfig(new JobQueueSerializer(ZizeraIndexDataJob.CREATOR), WAIT_PERIOD));
            put(PUBLICATION_PAGE_INDEX_PREFIX, new JobManagerConfig(new JobQueueSerializer(ZizeraIndexPublicationJob.CREATOR), JOBTYPE.PAGE_INDEX, WAIT_PERIOD));
            put("add_to_resources_items_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(ResourcesItemsDownloaderJob.CREATOR), JOBTYPE.RESOURCES_ITEMS_DOWNLOAD));
            put("add_to_resources_bundle_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(ResourcesBundleDownloaderJob.CREATOR), JOBTYPE.RESOURCES_BUNDLE_DOWNLOAD));
        }
    };

    private static HashMap<String, JobManager> jobManagerHashMap = new HashMap<String, JobManager>();
    private static HashMap<String, JobListener> downloadListener = new HashMap<String, JobListener>();

    /**
     * Returns the job manager for the default job id. Job managers are constructed from their
     * configuration and kept in a hashmap so that no new instance has to be created for a type
     * whenever there is a job to be added in queue.
     *
     * @return JobManager
     */
    public static JobManager getDefaultJobManager() {
        return getJobManager(DEFAULT_JOB_ID);
    }

    public static JobManager getRestJobManager() {
        return getJobManager(ZizeraJobManager.REST_CALL_JOB_ID);
    }

    /**
     * One JobManager per job id, built on first use and cached. Ids with no matching config fall
     * back to the default manager; the lock is reentrant, so the nested call does not block.
     */
    public static JobManager getJobManager(@NonNull String jobId) {

        JobManager jobManager = null;
        Logger.log("JOB: Trying to get jobmanager for job:"+ jobId);
        synchronized (jobManagerHashMap)
        {
            jobManager = jobManagerHashMap.get(jobId);
            if (null == jobManager) {
                JobManagerConfig config = getConfig(jobId);
                if (null == config) {
                    Logger.log("job id " + jobId + " , is not added into hashmap to get configuration list so returning default job");
                    return getDefaultJobManager();
                }
                Logger.log("job config.getConsumerCount() => " + config.getConsumerCount() + " , " + jobId);

                Configuration.Builder builder = new Configuration.Builder(ZizeraApplication.getContext())
                        .maxConsumerCount(config.getConsumerCount())
                        .id(jobId).consumerKeepAlive(WAIT_PERIOD);
                // The load factor only matters for scaling consumers, so it is left unset for
                // single-consumer configs.
                if (config.getConsumerCount() > 1) {
                    builder.loadFactor(config.getLoadfactor());
                }
                if (config.getSerializer() != null) {
                    builder.jobSerializer(config.getSerializer());
                    //after choosing the jobserialization put the job inside the database if there is any such config
                    if (jobId.contains(JOBTYPE_AND_ID_SEPERATOR.toString())) {
                        //compute the jobtype
                        String jobtype = StringUtils.fastSplit(jobId, JOBTYPE_AND_ID_SEPERATOR)[0];
                        if (jobManagerConfigHashMap.containsKey(jobtype)) {
                            JSONObject dbData = new JSONObject();
                            try {
                                dbData.put("id", jobId);
                                dbData.put(JOB_TYPE_KEY, jobManagerConfigHashMap.get(jobtype).getJobtype().name());
                            } catch (JSONException e) {
                            }

                            // The row is written only when create on the table returns a positive
                            // value.
                            if (ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).create(TABLE_PENDING_JOBS, dbData) > 0L) {
                                ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).updateOrInsertObject(TABLE_PENDING_JOBS, dbData);
                            }
                        }
                    }
                }
                jobManager = new JobManager(builder.build());
                jobManagerHashMap.put(jobId, jobManager);
            }
        }
        return jobManager;
    }

    /**
     * Returns the map's live key set, not a copy.
     */
    public static Set<String> getCurrentRunningIds()
    {
        return jobManagerHashMap.keySet();
    }
    /**
     * Method to stop the jobmanager for given id and clear its queue.
     *
     * @param jobId
     */
    public static void cancelJobManager(@NonNull String jobId) {
        JobManager jobManager = jobManagerHashMap.get(jobId);
        if (jobManager != null) {
            // Stops the consumers before clearing the queue, so that no job starts from the
            // cleared queue.
            jobManager.stop();
            jobManager.clear();
            Logger.log(TAG + " job is stopped:" + jobId);
        }
    }

    /**
     * Stops the jobmanager for a particular jobid, removes it from the hashmap of jobmanagers
     * and removes its listener.
     *
     * @param jobId
     */
    public static void removeJobManager(@NonNull String jobId) {
        try {
            Logger.log(TAG + "Inside removeJobManager " + jobId);
            cancelJobManager(jobId);
            synchronized (jobManagerHashMap) {
                jobManagerHashMap.remove(jobId);
            }
            removeJobListener(jobId);
        } catch (Exception e) {
            Logger.log("" + e);
        }
    }

    /**
     * getJobID registers a listener as a side effect. Here it is removed again right after.
     */
    public static void removeJobManager(@NonNull String id, @NonNull JOBTYPE jobtype) {
        String jobId = getJobID(id, jobtype);
        cancelJobManager(jobId);
        synchronized (jobManagerHashMap) {
            jobManagerHashMap.remove(jobId);
        }

        removeJobListener(jobId);
        //entry in db should also be deleted if present
        JSONObject where = new JSONObject();
        try {
            where.put("id", jobId);

        } catch (JSONException e) {
        }
        // Deletes the pendingjobs row so the job is not restored on the next start.
        ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).remove(TABLE_PENDING_JOBS, where);
    }

    /**
     * Returns the Job configuration object for the given jobid.
     *
     * @param jobId
     * @return JobManagerConfig
     */
    private static JobManagerConfig getConfig(@NonNull String jobId) {

        // First key that jobId starts with wins. "res_-7" matches "res_".
        for (String key : jobManagerConfigHashMap.keySet()) {
            //instead of checking the exact match check for startswith to incorproate download id
            if (jobId.startsWith(key)) {
                return jobManagerConfigHashMap.get(key);
            }
        }
        return null;
    }

    //methods related to job generation for download which is currently there in queue

    public enum JOBTYPE {
        DEFAULT, PUBLICATION_DOWNLOAD, RESOURCES_ITEMS_DOWNLOAD, RESOURCES_BUNDLE_DOWNLOAD, RESOURCE_DOWNLOAD, REST_CALL, PAGE_INDEX
    }

    /**
     * Returns the id unchanged, with no listener added, when no config has this job type. The
     * listener is keyed by the full job id but built from the bare id.
     */
    public static final String getJobID(@NonNull String id,@NonNull JOBTYPE jobtype) {
        for (String key : jobManagerConfigHashMap.keySet()) {
            if (jobManagerConfigHashMap.get(key).getJobtype() == jobtype) {
                String jobId = key + JOBTYPE_AND_ID_SEPERATOR + id;
                Logger.log("Jobs: jobid generated " + jobId);
                addJobListener(jobId, id, jobtype);
                return jobId;
            }
        }
        return id;
    }

    /**
     * The suffix is appended after the id, so it does not change the part before the first '-'.
     */
    public static final String getJobID(@NonNull String id,@NonNull String suffix, @NonNull JOBTYPE jobtype) {
        for (String key : jobManagerConfigHashMap.keySet()) {
            if (jobManagerConfigHashMap.get(key).getJobtype() == jobtype) {
                String jobId = key + JOBTYPE_AND_ID_SEPERATOR + id + suffix;
                Logger.log("Jobs: jobid generated " + jobId);
                addJobListener(jobId, id, jobtype);
                return jobId;
            }
        }
        return id;
    }

    //methods for job listener to notify the event

    public static JobListener getJobListener(@NonNull String jobId) {
        return downloadListener.get(jobId);
    }

    //explicitly init all the jobs which may be inside the job queue  so that job handlerc can be called
    public static void initPendingJobs() {
        //init default jobs
        for(String key : jobManagerConfigHashMap.keySet())
        {
            // Only serialized configs of type DEFAULT are started here. Typed configs are restored
            // from the pendingjobs rows below.
            if(jobManagerConfigHashMap.get(key).getSerializer() != null && jobManagerConfigHashMap.get(key).getJobtype() == JOBTYPE.DEFAULT)
            {
                Logger.log("Initialise job " + key + " in case any pending job is there in queue");
                getJobManager(key);
            }
        }

        JSONArray pendingJobs = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).query(TABLE_PENDING_JOBS, null);
        Logger.log("Jobs: pending jobs " + pendingJobs);
        if (pendingJobs != null && pendingJobs.length() > 0) {
            for (int i = 0; i < pendingJobs.length(); i++) {
                try {
                    JSONObject jsonObject = pendingJobs.getJSONObject(i);
                    String jobid = jsonObject.getString("id");
                    String type = jsonObject.getString(JOB_TYPE_KEY);
                    // Page index listeners are recreated here from everything after the first
                    // '-'. Other job types get no listener back.
                    getJobManager(jobid);
                    if (type.equals(JOBTYPE.PAGE_INDEX.name())) {
                        addJobListener(jobid, jobid.substring(jobid.indexOf(JOBTYPE_AND_ID_SEPERATOR) + 1), JOBTYPE.PAGE_INDEX);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    //listener functionality for the queue's

    public static void addJobListener(@NonNull String jobId, @NonNull String id, @NonNull JOBTYPE jobtype) {
        synchronized (downloadListener) {
            // At most one listener per job id. A later call with a different type is ignored.
            if (!downloadListener.containsKey(jobId)) {
                if (jobtype == JOBTYPE.PUBLICATION_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new ResourcesDownloadListener(id));
                } else if (jobtype == JOBTYPE.PAGE_INDEX) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new PublicationPageIndexListener(id));
                } else if (jobtype == JOBTYPE.RESOURCE_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new ResourceDownloadListener(id));
                } else if (jobtype == JOBTYPE.RESOURCES_ITEMS_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new ResourcesDownloadListener(id));
                } else if (jobtype == JOBTYPE.RESOURCES_BUNDLE_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new ResourcesDownloadListener(id));
                }
            }
        }
    }

    public static void removeJobListener(@NonNull String jobId) {
        synchronized (downloadListener) {
            if (downloadListener.containsKey(jobId)) {
                // stopListening is called before removal, so that the listener stops getting
                // events once its entry is gone.
                downloadListener.get(jobId).stopListening();
                downloadListener.remove(jobId);
            }
        }
    }
}
