package com.torrerio.services.components.commontypes;

/**
 * 创建切片主任务的部署状态信息
 */
public class JobDeploymentState {
    /**
     * 任务 id
     */
    public String jobId;
    /**
     * 部署是否完成
     */
    public boolean successful = false;
    /**
     * 发生的异常对象
     */
    public String exceptionResponse;
    /**
     * 该任务对应的所有创建切片子任务的部署状态
     */
    public TaskDeploymentState[] taskDeploymentStates = null;
}
