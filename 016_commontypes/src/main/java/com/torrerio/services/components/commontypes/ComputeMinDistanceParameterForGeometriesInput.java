/*
 * Input parameters for a minimum-distance computation whose input is an array of geometries rather
 * than a dataset.
 */
package com.torrerio.services.components.commontypes;

/**
 * 通过目标点集计算最小几何距离外接类
 *
 */
public class ComputeMinDistanceParameterForGeometriesInput extends AbstractComputeMinDistanceParameter {

    private static final long serialVersionUID  = 1L;
    
    
    /**
     * 输入目标几何对象数组
     */
    public Geometry[] inputGeometries;

}
