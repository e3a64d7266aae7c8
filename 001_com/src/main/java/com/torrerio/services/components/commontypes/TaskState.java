package com.torrerio.services.components.commontypes;

/**
 * Three task states: RUNNING while in progress, and COMPLETE or FAILED as the result.
 */
public enum TaskState {

    /**
     * <p>
     * 任务完成。
     * </p>
     */
    COMPLETE,

    /**
     * <p>
     * 任务正在执行中。
     * </p>
     */
    RUNNING,

    /**
     * 任务执行失败
     */
    FAILED
}
