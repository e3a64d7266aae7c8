/*
 * Contract for deploying a job's data to the component described by its connection info, with the
 * job's state passed along; returns true on success.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.JobState;

public interface JobDataDeploy {
    /**
     * 部署任务数据
     *
     * @param componentConnInfo 组件连接信息
     * @param deployInfo        部署信息
     * @return 成功:true
     */
    boolean deployJobData(CompConnInfo componentConnInfo, JobDeployingInfo deployInfo, JobState jobState);
}
