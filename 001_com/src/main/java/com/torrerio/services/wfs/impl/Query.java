/*
 * Common state of every query passed to the query tool: target datasource and dataset, resolved
 * feature type, returned fields, geometry flag, combining operation and result limit.
 */
package com.torrerio.services.wfs.impl;

import com.torrerio.services.protocols.wfs.FeatureType;

abstract class Query {
    /*
     * logicalOperation: 逻辑操作，与或
     */

    public LogicalOperation logicalOperation;
    /*
     * fields: 要查询返回的字段名称
     */

    public String[] fields;
    /*
     * includeGeometry: 是否包含空间信息
     */

    public boolean includeGeometry;

    public FeatureType type;

    public String datasourceName;

    public String datasetName;

    public int maxFeatures;

}
