package com.torrerio.services.components.commontypes;

/**
 * 瓦片任务部署状态，提交任务时返回
 */
public class TaskDeploymentState {
    /**
     * 任务名
     */
    public String taskId;
    /**
     * 部署是否成功
     */
    public boolean successful = false;
    /**
     * 部署失败时异常信息
     */
    public String exceptionResponse;
}
