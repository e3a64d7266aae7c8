/*
 * Input parameters for a minimum-distance computation whose input comes from a named dataset in a
 * named datasource, optionally narrowed by a query filter.
 */
package com.torrerio.services.components.commontypes;

/**
 * 通过数据集计算最小距离外接参数
 *
 */
public class ComputeMinDistanceParameterForDatasetInput extends AbstractComputeMinDistanceParameter {

    private static final long serialVersionUID  = 1L;
    
    /**
     * 输入数据源名称，服务器上对应的数据源名称
     */
    public String inputDatasourceName;
    
    /**
     * 输入数据集名称，该数据集必须属于指定的数据源，否则不能计算
     */
    public String inputDatasetName;
    
    
    /**
     * 输入矢量数据集的过滤条件
     */
    public QueryParameter inputFilterQueryParameter;
    

}
