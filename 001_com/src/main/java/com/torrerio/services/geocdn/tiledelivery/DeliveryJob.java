package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.tilesource.TilesetDesc;

import java.util.List;
import java.util.Map;

/*
 * CH：切片推送作业信息
 */
public class DeliveryJob {
    
    /*
     * CH: 任务ID
     */
    public String id;   
    
    /*
     * CH: 任务信息
     */
    public DeliveryJobInfo jobInfo;
    
    /*
     * CH: 本地切片存储结构描述
     */
    public TilesetDesc localStorageDesc;    
    
    /*
     * CH: 目标节点任务运行状态
     */
    public Map<String, NodeJobState> states;  
    
    /*
     * CH: 目标节点任务运行历史记录
     */
    public Map<String, List<TileScheduledResult>> taskHistory;
}
