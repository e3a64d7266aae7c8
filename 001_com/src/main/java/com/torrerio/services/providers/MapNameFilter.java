package com.torrerio.services.providers;

/**
 * 地图名字过滤器。
 *
 *
 */
abstract class MapNameFilter {
    /**
     * 过滤指定的地图名称
     * 
     * @param mapName 待过滤的地图名称
     * @return <code>true</code> 地图名称可用，没有被过滤；<code>false</code> 地图名称不可用，已经被过滤。
     */
    abstract boolean accept(String mapName);
}
