/*
 * Builds a JobRunner for a given Spark job setting, one runner per submitted job.
 */
package com.torrerio.processing.jobserver;

import com.torrerio.services.cluster.api.JobRunner;
import com.torrerio.services.components.commontypes.SparkJobSetting;

public interface JobRunnerFactory {
    JobRunner newJobRunner(SparkJobSetting setting);
}
