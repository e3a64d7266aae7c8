package com.torrerio.services.rest.commontypes;

/**
 * 地图查询的方式。
 */
public enum QueryMode {
    /**
     * Inserting a constant before others shifts their ordinal values.
     */
    SqlQuery, BoundsQuery, DistanceQuery, SpatialQuery, FindNearest, KeywordsQuery, ChartAttributeQuery, ChartBoundsQuery
}
