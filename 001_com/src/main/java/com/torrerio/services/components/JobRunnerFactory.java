package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobInfo;

/**
 * <p>
 * 名称：任务运行器工厂
 * </p>
 *
 */
public interface JobRunnerFactory {
    /**
     * 根据任务信息，创建一个任务运行器
     * 
     * @param jobInfo 任务信息
     * @return JobRunner 任务运行器
     */
    JobRunner newRunner(JobInfo jobInfo);
}
