package com.torrerio.services.components.commontypes;

/**
 * 字段统计聚合参数（最大、最小、平均、求和）。
 */
public class MetricsAggParameter extends AggregationParameter {

    /**
     * Adds no fields to AggregationParameter.
     */
    private static final long serialVersionUID = 1L;
}
