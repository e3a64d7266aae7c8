/*
 * Adds a spatial mode and geometry to an attribute query. QueryTool.querySpatial reads and may
 * change them before turning the query into SpatialParameters.
 */
package com.torrerio.services.wfs.v_1_0_0;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

/**
 * @description: 空间查询条件
 */
class SpatialQuery extends NormalQuery {
    public SpatialQueryMode mode;
    public Geometry geometry;

    /**
     * The attribute filter and dataset name go directly on the result, not into a nested
     * QueryParameter as in NormalQuery.
     */
    @Override
    public GetFeatureParameters toGetFeatureParameters() {
        GetFeatureParameters.SpatialParameters result = new GetFeatureParameters.SpatialParameters();
        result.datasourceName = this.datasourceName;
        result.fields = this.fields;
        result.attributeFilter = this.attributeFilter;
        result.datasetName = this.datasetName;
        result.maxFeatures = this.maxFeatures;
        result.geometry = this.geometry;
        result.spatialQueryMode = this.mode;
        return result;
    }
}
