package com.torrerio.services.dataflow;

import com.torrerio.services.ietf.geojson.Geometry;

/**
 * 订阅端的 Feature 过滤条件：排除的字段（单个 "*" 表示全部字段）和空间范围。
 */
public class FeatureFilterParam {

    /**
     * A single element "*" stands for every field.
     */
    public String[] excludeField;

    public Geometry geometry;
}
