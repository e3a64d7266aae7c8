/*
 * Stores access records and answers queries over a window given as long start and end times. The
 * queries return user and proxy-node lists and a total, plus statistics maps from a String key to
 * an Integer count for users, proxy nodes, instances and components.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.commontypes.InstanceAccessRecord;

import java.util.List;
import java.util.Map;

/**
 * 
 * 访问记录，全部为当前单节点的信息
 * 
 */
public interface InstanceAccessRecordManager {
    
    public void addInstanceAccessRecord(InstanceAccessRecord record);
    
    public List<InstanceAccessRecord> getInstanceAccessRecord(InstanceAccessQueryParameter parameter);
    
    public List<String> getUsers(long startTime,long endTime);
    
    public Map<String,Integer> getUserRequestsStatistics(long startTime,long endTime);
    
    public List<String> getProxyNodes(long startTime,long endTime);
    
    public Map<String,Integer> getProxyNodeRequestsStatistics(long startTime,long endTime);
    
    /**
     * Narrows the window further by proxy node and component, and the component variant below
     * takes the same filters.
     */
    public Map<String,Integer> getInstanceRequestsStatistics(long startTime,long endTime,String proxyNode,String component);
    
    public Map<String,Integer> getComponentRequestsStatistics(long startTime,long endTime,String proxyNode,String component);

    /**
     * A single count for one proxy node within the window.
     */
    public int getTotalCount(long startTime,long endTime,String proxyNodeName);
}
