/*
 * Holds the settings a job manager is built from: a load factor, a consumer count, a job type and
 * an optional SQLite job serializer. Constructors without customCores work out the consumer count
 * from the available cores and leave one core free when there is more than one. The others take
 * customCores as given. Values are set only in constructors and read through getters.
 */
package com.ec.zizera.internal.jobs;

import com.birbit.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;
import com.ec.zizera.util.SystemUtils;

public class JobManagerConfig {

    /**
     * Stays 1 for the constructors that take no loadfactor.
     */
    private int mLoadfactor = 1;
    int maxConsumerCount = 1;
    /**
     * Stays DEFAULT unless a constructor takes a type.
     */
    ZizeraJobManager.JOBTYPE jobtype = ZizeraJobManager.JOBTYPE.DEFAULT;
    /**
     * Stays null unless a constructor takes a serializer.
     */
    private SqliteJobQueue.JobSerializer mSerializer;

    public JobManagerConfig(int loadfactor) {
        this.mLoadfactor = loadfactor;
        // Example: 4 cores gives 3 consumers, while a single core still gives 1, so a one-core
        // device keeps a consumer.
        maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();

    }

    public JobManagerConfig(int loadfactor, ZizeraJobManager.JOBTYPE type) {
        this.mLoadfactor = loadfactor;
        this.jobtype = type;
        maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer) {
        this.mLoadfactor = loadfactor;
        this.mSerializer = serializer;
        maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer, int customCores) {
        this.mLoadfactor = loadfactor;
        this.mSerializer = serializer;
        // customCores is not checked here, so a zero or negative count is passed on unchanged.
        this.maxConsumerCount = customCores;
    }

    public JobManagerConfig(SqliteJobQueue.JobSerializer serializer, int customCores) {
        this.mSerializer = serializer;
        this.maxConsumerCount = customCores;
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype) {
        this.mLoadfactor = loadfactor;
        this.mSerializer = serializer;
        this.jobtype = jobtype;
        maxConsumerCount = SystemUtils.getMaxNumberofAvailableCores() > 1 ? SystemUtils.getMaxNumberofAvailableCores() - 1 : SystemUtils.getMaxNumberofAvailableCores();
    }

    public JobManagerConfig(SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype, int customCores) {
        this.mSerializer = serializer;
        this.jobtype = jobtype;
        this.maxConsumerCount = customCores;
    }

    public JobManagerConfig(int loadfactor, SqliteJobQueue.JobSerializer serializer, ZizeraJobManager.JOBTYPE jobtype, int customCores) {
        this.mLoadfactor = loadfactor;
        this.mSerializer = serializer;
        this.jobtype = jobtype;
        this.maxConsumerCount = customCores;
    }


    /**
     * Returns either the count derived from the cores or customCores, whichever the constructor
     * chose.
     */
    public int getConsumerCount() {
        return this.maxConsumerCount;
    }

    public int getLoadfactor() {
        return this.mLoadfactor;
    }

    public SqliteJobQueue.JobSerializer getSerializer() {
        return this.mSerializer;
    }

    public ZizeraJobManager.JOBTYPE getJobtype() {
        return this.jobtype;
    }

}
