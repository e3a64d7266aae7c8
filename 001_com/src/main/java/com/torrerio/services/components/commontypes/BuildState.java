/*
 * Lists the states a tile build can be in, from building and blank analysis through preprocessing,
 * waiting, stopped and completed.
 */
package com.torrerio.services.components.commontypes;

public enum BuildState {

    /**
     * 在建状态。
     */
    BUILDING,

    /**
     * 停止状态。
     */
    STOPPED,

    /**
     * 完成状态。
     */
    COMPLETED,

    /**
     * 分析空洞状态。
     */
    ANALYSTBLANK,

    /**
     * 数据预处理。
     */
    DATAPREPROCESS,

    /**
     * 等待状态。
     */
    WAITTING
}
