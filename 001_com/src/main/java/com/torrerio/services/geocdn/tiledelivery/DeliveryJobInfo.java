package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.tilesource.TileSourceInfo;

/*
 * CH：切片推送工作配置信息
 */
public class DeliveryJobInfo {
   
    /*
     * CH:本地存储信息
     */
    public TileSourceInfo localStorageInfo; 
    
    /*
     * CH:子任务配置信息(每个子任务对应一个目标节点) 
     */
    public NodeJobInfo[] subJobs;   
    
    /*
     * CH:切片集
     */
    public String tileset;              
    
    /*
     * CH:计划定时推送配置信息
     */
    public ScheduledSetting scheduledTileDeliverySetting;
}
