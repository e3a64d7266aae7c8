package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 聚合查询参数的基类：聚合名、聚合类型与参与聚合的字段。
 */
public abstract class AggregationParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String aggName;

    public AggregationType aggType;

    public String aggFieldName;

    public String getAggName() {
        return aggName;
    }

    /**
     * Returns this so calls can chain. The return type is AggregationParameter, so a subclass
     * method after it needs a cast.
     */
    public AggregationParameter aggName(String aggName) {
        this.aggName = aggName;
        return this;
    }

    public AggregationType getAggType() {
        return aggType;
    }

    public String getAggFieldName() {
        return aggFieldName;
    }
}
