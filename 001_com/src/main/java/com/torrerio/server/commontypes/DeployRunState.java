/*
 * Whether a deploy task is still running or has finished.
 */
package com.torrerio.server.commontypes;

public enum DeployRunState {

    /**
     * 运行中
     */
    RUNNING,

    /**
     * 部署结束
     */
    FINISHED
}
