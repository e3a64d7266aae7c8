/*
 * An aggregation query parameter that selects records inside a rectangular bound. queryType is
 * preset to geo_bounding_box, and the bounds have a chainable setter.
 */
package com.torrerio.services.components.commontypes;

/**
 * 地理范围查询构造器即在指定边界范围内查询记录。
 */
public class GeoBoundingBoxQueryBuilderParameter extends AggQueryBuilderParameter {

    /**
     * 序列化。
     */
    private static final long serialVersionUID = 1L;

    /**
     * 查询的范围
     */
    public Rectangle2D bounds;

    /**
     * 地理范围查询构造器即在指定边界范围内查询记录的 AggQueryParamenter
     */
    public GeoBoundingBoxQueryBuilderParameter() {
        this.queryType = AggQueryBuilderType.geo_bounding_box;
    }

    /**
     * 查询的范围
     * 
     * @param bounds
     *        查询的范围
     * @return 返回地理范围查询构造器即在指定边界范围内查询记录的 AggQueryParamenter
     */
    public GeoBoundingBoxQueryBuilderParameter bounds(Rectangle2D bounds) {
        // Stores the rectangle by reference and returns this, so calls chain as in new
        // GeoBoundingBoxQueryBuilderParameter().bounds(r).
        this.bounds = bounds;
        return this;
    }

}
