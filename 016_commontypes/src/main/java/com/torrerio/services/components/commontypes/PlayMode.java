package com.torrerio.services.components.commontypes;

/**
 * 轨迹回放播放模式
 */
public enum PlayMode {

    /**
     * 循环重复播放
     */
    LOOP,
    /**
     * 只播放一次
     */
    ONCE
}
