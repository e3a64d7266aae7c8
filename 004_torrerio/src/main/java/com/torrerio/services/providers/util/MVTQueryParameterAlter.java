/*
 * Contract for turning a vector tile query into dataset queries. It groups the layer queries'
 * attribute filters by dataset, maps layer names to datasets and datasources, and reports region
 * label layers and display filters, backed here by a data service or by a map service.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;

import java.util.Map;
import java.util.Set;

public interface MVTQueryParameterAlter {
    /**
     * 从pcs中整合QueryParameter，以[数据集名，[dataSetQueryParameterFilter]]的形式返回，方便mvt查询的时候统一，减少查询次数
     */
    Map<String, Set<String>> getMergeQueryParameter(QueryParameterSet pcs);

    /**
     * 根据图层名得到数据集名
     */
    String getDataSetNameByLayerName(String layerName);

    /**
     * 判断图层是否是区类型的标签图层
     */
    boolean isRegionLabelTHeme(String layerName);

    /**
     * 根据数据集名和查询参数得到用于查询的数据集名
     */
    String fillQueryFilter(String datasetName, QueryParameter temp);

    /**
     * 根据数据集名返回数据的数据源的名字
     */
    String getDataSourceNameByDataSetName(String datasetName);

    /**
     * 根据layerName获取图层定义中的display过滤字段
     */
    String getDisplayFilterByLayerName(String layerName);
}
