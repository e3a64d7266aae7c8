package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.SparkJobSetting;
import com.torrerio.services.components.commontypes.SparkJobState;

/**
 * Runs one job on Spark: launches it, reports its state and kills it.
 */
public interface JobRunner {

    /**
     * Submits the job; false when it could not be submitted.
     */
    boolean lanuch();

    void kill();

    SparkJobState state();

    /**
     * The id given to the job by its launch, null before.
     */
    String getJobID();

    SparkJobSetting getSetting();

    void dispose();
}
