package com.torrerio.services.components.commontypes;

import java.util.List;

/**
 * 地理网格（geohash grid）聚合参数：网格精度与每个网格内的子聚合。
 */
public class GeoHashGridAggParameter extends AggregationParameter {

    private static final long serialVersionUID = 1L;

    public int precision;

    public List<AggregationParameter> subAggs;

    public GeoHashGridAggParameter() {
        // Fixes the aggregation type, so callers set only precision and subAggs.
        this.aggType = AggregationType.geohash_grid;
    }
}
