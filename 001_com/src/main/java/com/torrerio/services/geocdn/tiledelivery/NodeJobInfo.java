package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

/*
 * CH：目标节点任务配置信息，推送任务子任务,一个子任务对应一个目标节点
 */
public class NodeJobInfo {

    /*
     * CH：子任务Id
     */
    public String id; 
    
    /*
     * CH：远程切片存储配置信息
     */
    public TileSourceInfo remoteStorageInfo; 
    
    /*
     * CH：目标节点配置信息
     */
    public ProxyNodeInfo nodeInfo;  
    
    /*
     * CH：切片推送区域配置信息
     */
    public DeliveryRegionInfo region;     
    
    /*
     * CH：目标节点切片推送服务名称
     */
    public String serviceName;      
    
    /*
     * CH：目标节点的切片推送所需要的各个比例尺
     */
    public double[] scaleDenominators;  
}
