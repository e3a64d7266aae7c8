/*
 * Stores and queries monitoring data keyed by node id: node base info and active status, monitor
 * records, instance access records, and exception entries with a read status. Every add, update
 * and delete method returns a boolean. Queries return lists, String-keyed count maps, single
 * entries, or a Page of exception content.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.commontypes.MonitorExceptionContent;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.commontypes.MonitorExceptionQueryParameter;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.commontypes.MonitorRecordQueryParameter;
import com.torrerio.server.commontypes.NodeBaseInfo;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

/**
 * 
 * iManager请求记录管理接口
 *
 */
public interface MonitorRecordManager {

    public boolean addMonitorNode(NodeBaseInfo nodeBaseInfo);

    public boolean updateMonitorNode(NodeBaseInfo nodeBaseInfo);

    /**
     * The status is a boxed Boolean, so null can be passed, and how null is handled is left to the
     * implementation.
     */
    public boolean updateMonitorNodeStatus(String nodeId, Boolean isActive);

    /**
     * 
     * @param nodeId
     * @param record 包含服务器性能信息、工作空间信息和服务状态信息
     * @return
     */
    public boolean addMonitorRecord(String nodeId, MonitorRecord record);

    public List<NodeBaseInfo> getMonitorNodeInfos();

    public NodeBaseInfo getNodeInfoById(String nodeId);

    public List<MonitorRecord> selectMonitorRecords(MonitorRecordQueryParameter parameter);
    
    public boolean addInstanceAccessRecord(String nodeId, InstanceAccessRecord record);
    
    /**
     * Counts access for the listed node ids between fromTime and toTime, and returns the counts in
     * a String-keyed map.
     */
    public Map<String,Integer> getNodesInstancesAccessCount(List<String> nodeIds, long fromTime, long toTime);

    public Page<MonitorExceptionContent> getNodeExceptionInfos(MonitorExceptionQueryParameter parameter);

    public boolean addMonitorExceptionInfo(MonitorExceptionInfo exceptionInfo);

    /**
     * Has no public modifier, unlike its neighbours, but interface methods are public anyway.
     */
    MonitorExceptionContent getExceptionInfoById(Integer id);

    public boolean updateExceptionStatus(MonitorExceptionInfo exceptionInfo);

    /**
     * Takes two separate lists, one of exception ids and one of node ids.
     */
    public boolean deleteExceptions(List<Integer> idList, List<String> nodeIdList);

    /**
     * Unread exception counts for the given nodes, keyed by String.
     */
    public Map<String,Integer> getUnreadExceptionCount(List<String> nodeIdList);
}
