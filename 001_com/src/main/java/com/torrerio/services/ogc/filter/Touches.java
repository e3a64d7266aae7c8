package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * 该类表示判断2几何对象边界相交的过滤器 Touches。
 */
public class Touches extends SpatialFilter {

    private static final long serialVersionUID = -7462223629239153052L;

    /**
     * 构建一个Touches 实例。
     *
     * @param propertyName
     *            对象属性名。
     * @param geometry
     *            空间几何表达式。
     */
    public Touches( PropertyName propertyName, GeometryExpression geometry ) {

        super("Touches", propertyName, geometry);
    }

    /**
     * 构建一个Touches实例
     *
     * @param propertyName PropertyName 空间对象属性名
     * @param geometry Geometry 实例
     * @throws OGCException
     */
    public Touches(PropertyName propertyName, Geometry geometry) throws OGCException{

        // This form gives an empty filter name, unlike the other constructors, which pass
        // "Touches".
        super(propertyName, geometry);
    }

    /**
     * 空构造函数。
     */
    public Touches() {
        super("Touches", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Touches;
    }

}
