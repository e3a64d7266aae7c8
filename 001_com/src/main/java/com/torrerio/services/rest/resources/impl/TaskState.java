/*
 * Three states a task can report: complete, running or failed.
 */
package com.torrerio.services.rest.resources.impl;

public enum TaskState {
    /**
     * 完成
     */
    COMPLETE,
    /**
     * 运行
     */
    RUNNING,
    /**
     * 失败
     */
    FAILED;
}
