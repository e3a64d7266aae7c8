/*
 * Holds the result of a GeoHash grid aggregation, which is a total entity count and the list of
 * grid buckets.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

/**
 * GeoHash方格聚合查询结果
 *
 */
public class GeohashAggregationResult extends AggregationResult {
    private static final long serialVersionUID = 1L;

    /**
     * 表示从聚合查询的关联的查询集合包含的实体总个数。
     */
    public int count;

    /**
     * 聚合集合，包含了聚合分组的信息。
     */
    public List<GeoHashGridBucket> buckets;
}
