package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;

/**
 * <p>
 * 名称：任务运行状态监听接口
 * </p>
 *
 */
public interface JobRunnerListener {
    /**
     * 触发状态初始化事件
     *
     * @param jobBuildConfig 切图配置信息
     * @param state          任务瞬时状态信息
     */
    void notifyStateInited(JobBuildConfig jobBuildConfig, JobState state);

    /**
     * 触发任务更新事件
     *
     * @param jobBuildConfig 切图配置信息
     * @param state          任务瞬时状态信息
     */
    void notifyStateUpdated(JobBuildConfig jobBuildConfig, JobState state);
}
