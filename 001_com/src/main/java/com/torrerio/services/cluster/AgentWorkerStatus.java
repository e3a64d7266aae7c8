/*
 * Marks whether an agent is starting or stopping a worker.
 */
package com.torrerio.services.cluster;

/**
 * 标志(Agent)代理一个WORKER 正在启动或关闭
 *
 */
public enum AgentWorkerStatus {
    STARTING, STOPPING;
}
