/*
 * Holds the features a query returned, their count and any aggregation results.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 查询返回几何对象及属性信息的结果。
 */
public class GetFeatureResult implements Serializable {

    private static final long serialVersionUID = 6413544976655871253L;

    /**
     * 返回要素的个数。
     */
    public int totalCount;

    /**
     * @brief 返回属性信息和几何对象的集合。
     * 
     * 获取或设置返回的属性信息和几何对象的集合。
     */
    public List<Feature> features;

    /**
     * The results of an aggregation query, null when the query asked for none.
     */
    public List<AggregationResult> aggregations;

    public GetFeatureResult() {
    }

    public GetFeatureResult(int totalCount) {
        this.totalCount = totalCount;
    }
    
    public GetFeatureResult(List<Feature> features) {
        this.features = features;
        // totalCount follows the list size here, so three features give 3; a null list leaves it
        // 0.
        if (features != null) {
            this.totalCount = features.size();
        }
    }
    
    public GetFeatureResult features(List<Feature> features) {
        // Only the list is replaced; totalCount keeps its earlier value.
        this.features = features;
        return this;
    }
}
