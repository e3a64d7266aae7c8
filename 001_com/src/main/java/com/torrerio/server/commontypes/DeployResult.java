/*
 * Outcome of deploying a service or instance: success, failure or unsupported.
 */
package com.torrerio.server.commontypes;

public enum DeployResult {
    /**
     * 上传成功
     */
    SUCCESSFUL,

    /**
     * 上传中出现错误
     */
    FAILED,

    /**
     * 上传的服务不支持
     */
    UNSUPPORTED,
}
