package com.torrerio.services.components.commontypes;

/**
 *
 * esri切图 存储格式
 */
public enum StorageFormat {
    /**
     * 粗粒度Rs文件分割
     */
    esriMapCacheStorageModeExploded,
    /**
     * 细粒度Rs文件分割
     */
    esriMapCacheStorageModeCompact,
    /**
     * 紧凑型存储 V2 格式
     */
    esriMapCacheStorageModeCompactV2
}
