package com.torrerio.services.rest.management;

import com.torrerio.services.components.commontypes.DatasetInfo;

import java.util.List;

/**
 * 一个数据源及其矢量数据集的信息
 */
public class DatasetsInfo {
    /**
     * 数据源别名
     */
    public String datasource;

    /**
     * 数据源中矢量数据集的信息
     */
    public List<DatasetInfo> datasets;
}
