/*
 * An attribute-filter query; toGetFeatureParameters builds the SQL-style parameter set for a Data
 * back end.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.QueryParameter;

/**
 * @description: 一般的属性字段过滤查询
 */
public class NormalQuery extends Query {
    public String attributeFilter;

    /**
     * The dataset name and filter go into a nested QueryParameter, and fields are set on both
     * objects.
     */
    public GetFeatureParameters toGetFeatureParameters() {
        GetFeatureParameters.SQLParameters parameters = new GetFeatureParameters.SQLParameters();

        parameters.datasourceName = this.datasourceName;
        parameters.fields = this.fields;

        QueryParameter param = new QueryParameter();
        param.name = this.datasetName;
        param.attributeFilter = this.attributeFilter;
        param.fields = this.fields;

        parameters.queryParam = param;
        parameters.maxFeatures = this.maxFeatures;

        return parameters;
    }
}
