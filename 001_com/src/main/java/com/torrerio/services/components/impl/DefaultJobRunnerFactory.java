/*
 * Creates one runner per job: GDP and CLOUD assignment types get a CloudJobRunner, and every other
 * type, including null, gets a DefaultJobRunner. Each runner receives the factory's current
 * deploy-task thread count.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.JobRunner;
import com.torrerio.services.components.JobRunnerFactory;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.TaskAssignmentType;

public class DefaultJobRunnerFactory implements JobRunnerFactory {
    /**
     * Thread count handed to each new runner as a plain int, so the setter affects only runners
     * created afterwards.
     */
    private int deployTaskThreadCount = 5;

    // 根据JobInfo的类别来创建JobRunner
    @Override
    public JobRunner newRunner(JobInfo job) {
        DefaultJobRunner runner;
        if (TaskAssignmentType.GDP.equals(job.taskAssignmentType)
                || TaskAssignmentType.CLOUD.equals(job.taskAssignmentType)) {
            runner = new CloudJobRunner();
        } else {
            runner = new DefaultJobRunner();
        }

        runner.setDeployTaskThreadCount(this.deployTaskThreadCount);

        return runner;
    }

    public void setDeployTaskThreadCount(int deployTaskThreadCount) {
        this.deployTaskThreadCount = deployTaskThreadCount;
    }
}
