/*
 * Callback interface that receives a job's build configuration together with its JobState, through
 * one method for initialization and one for updates.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;

public interface JobRunnerListener {

    void notifyStateInited(JobBuildConfig jobConfig, JobState jobState);

    void notifyStateUpdated(JobBuildConfig jobBuildConfig, JobState jobState);

}
