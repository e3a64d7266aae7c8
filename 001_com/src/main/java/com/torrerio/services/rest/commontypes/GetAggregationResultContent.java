package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.AggregationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取要素的结果，带聚合查询的结果：在要素结果之上加上各数据集的聚合结果。
 */
public class GetAggregationResultContent extends GetFeatureResultContent {
    private static final long serialVersionUID = 1L;

    public List<AggregationResult> aggregations = new ArrayList<AggregationResult>();

    /**
     * Copies the four result fields by reference. If content already carries aggregations, they
     * are appended to this new list, so the two instances never share it.
     */
    public GetAggregationResultContent(GetFeatureResultContent content) {
        this.featureCount = content.featureCount;
        this.totalCount = content.totalCount;
        this.features = content.features;
        this.featureUriList = content.featureUriList;
        if (content instanceof GetAggregationResultContent) {
            this.aggregations.addAll(((GetAggregationResultContent) content).aggregations);
        }
    }

    /** Adds the aggregation results of one more dataset. */
    public GetAggregationResultContent aggregations(List<AggregationResult> aggregations) {
        // Appends rather than replaces. A null argument makes addAll throw.
        this.aggregations.addAll(aggregations);
        return this;
    }
}
