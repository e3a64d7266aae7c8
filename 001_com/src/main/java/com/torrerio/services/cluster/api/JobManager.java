package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.components.commontypes.SparkJobSetting;

/**
 * Submits jobs to Spark and keeps their runners.
 */
public interface JobManager {

    /**
     * Launches the job and returns its id, state and setting once submitted.
     */
    SparkJobInfo addJobSync(SparkJobSetting setting);

    void killJob(String jobId);

    void dispose();
}
