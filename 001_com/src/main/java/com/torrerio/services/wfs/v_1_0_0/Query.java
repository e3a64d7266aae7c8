/*
 * Fields common to every query kind, filled by QueryTool.setQuery and read when
 * QueryTool.executeQuery runs the query.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

/**
 * @description: 通用的查询对象，对应 WFS 请求中的 Query
 */
public abstract class Query {
    public String datasourceName;
    public String datasetName;
    public String[] fields;
    public LogicalOperation logicalOperation;

    public boolean includeGeometry;
    public int maxFeatures;

    public FeatureType type;
}
