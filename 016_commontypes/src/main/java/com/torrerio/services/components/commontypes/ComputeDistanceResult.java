/*
 * Serializable result holder: one datasource name, one dataset name and the array of distance
 * results computed for that dataset.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 计算距离结果
 *
 */
public class ComputeDistanceResult implements Serializable{

    private static final long serialVersionUID  = 1L;
    
    
    /**
     *数据源名称
     */
    public String datasourceName;
    
    /**
     * 数据集名称
     */
    public String datasetName;
    
    /**
     * 距离计算结果列表
     */
    public DistanceResult[] distanceResults;

}
