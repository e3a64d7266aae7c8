package com.torrerio.services.components.commontypes;

/**
 * 聚合查询的类型：地理网格聚合与字段的最大、最小、平均、求和统计。
 */
public enum AggregationType {
    /**
     * The names are lower-case, so valueOf needs this exact spelling.
     */
    geohash_grid,
    max,
    min,
    avg,
    sum
}
