package com.torrerio.services.rest.management;

/**
 * 地图缓存信息
 *
 */
public class MapCacheInfo {
    /**
     * 目标地图名称
     */
    public String mapName;

    /**
     * 任务id，当前任务的标识符
     */
    public String taskId;

    /**
     * 缓存状态
     */
    public String cacheState;
}
