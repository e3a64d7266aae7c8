package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * 该类表示判断对象包含过滤器 Within。
 */
public class Within extends SpatialFilter {

    private static final long serialVersionUID = 8344365618855618053L;

    /**
     * 构建一个 Within 实例。
     *
     * @param name PropertyName 对象属性名
     * @param geometry GeometryExpression 空间几何表达式。
     */
    public Within( PropertyName name, GeometryExpression geometry ) {

        super("Within", name, geometry);
    }

    /**
     * 构建一个Within实例
     *
     * @param propertyName PropertyName 空间对象属性名
     * @param geometry Geometry 实例
     * @throws OGCException
     */
    public Within(PropertyName propertyName, Geometry geometry) throws OGCException{

        // Unlike the other constructors, which set the name "Within", this path leaves the filter
        // name empty.
        super(propertyName, geometry);
    }

    /**
     * 空构造函数。
     */
    public Within() {
        super("Within", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Within;
    }

}
