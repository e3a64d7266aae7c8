/*
 * Reads the master node's global properties as a String-to-String map.
 */
package com.torrerio.server.api;

import java.util.Map;

/**
 * 
 * 主节点全局信息获取接口 
 *
 */
public interface MasterGlobalPropertiesGetter {
    public Map<String, String> getGlobalProperties();
}
