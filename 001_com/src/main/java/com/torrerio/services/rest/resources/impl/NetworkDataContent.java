package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.PrjCoordSys;

/**
 * 用于网络分析数据资源返回的资源信息类。
 *
 */
public class NetworkDataContent{
    /**
     * 获取当前网络数据集中可用的权值字段名称数组。
     */
    public String[] weightNames;
    /**
     * 获取当前网络数据集中可用的转角权值字段名称数组。
     */
    public String[] turnWeightFieldNames;
    /**
     * 获取当前网络数据集的空间坐标系统。
     */
    public PrjCoordSys prj;
}
