package com.torrerio.services.components.commontypes;

/**
 * 表示地图缓存信息的类，地图的缓存信息主要包含存储的信息。
 */
public class CacheInfo {
    /**
     * 缓存存储信息
     */
    public StorageInfo storageInfo;
}
