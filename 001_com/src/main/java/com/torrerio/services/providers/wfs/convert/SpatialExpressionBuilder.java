/*
 * Maps a spatial query mode to an OGC spatial filter operator that compares a named feature
 * property with a given geometry. The class holds no state, and its static method is the only way
 * to use it.
 */
package com.torrerio.services.providers.wfs.convert;

import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.ogc.filter.Contains;
import com.torrerio.services.ogc.filter.Crosses;
import com.torrerio.services.ogc.filter.Disjoint;
import com.torrerio.services.ogc.filter.Equals;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.GeometryExpression;
import com.torrerio.services.ogc.filter.Intersects;
import com.torrerio.services.ogc.filter.Overlaps;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.ogc.filter.Touches;
import com.torrerio.services.ogc.filter.Within;

/**
 * 
 * 类作用:根据空间查询条件,返回WFS1.0.0空间查询表达式(Filter)
 * 
 */
final class SpatialExpressionBuilder {
    /**
     * The private constructor means the class is used only through its static method.
     */
    private SpatialExpressionBuilder() {
    }

    /**
     * Each call builds one new filter, with the property always as the first operand and the
     * geometry as the second. A null mode throws NullPointerException at the switch.
     */
    public static Filter newSpatialExpression(GeometryExpression geometryExp, SpatialQueryMode spatialQueryMode,
            String property) {
        Filter spatialFilter = null;
        PropertyName propertyName = new PropertyName(property);
        switch (spatialQueryMode) {
        // CONTAIN yields Within and WITHIN yields Contains, so CONTAIN tests the property as lying
        // inside the geometry, and WITHIN tests it as enclosing the geometry.
        case CONTAIN:
            spatialFilter = new Within(propertyName, geometryExp);
            break;
        case CROSS:
            spatialFilter = new Crosses(propertyName, geometryExp);
            break;
        case DISJOINT:
            spatialFilter = new Disjoint(propertyName, geometryExp);
            break;
        case IDENTITY:
            spatialFilter = new Equals(propertyName, geometryExp);
            break;
        case INTERSECT:
            spatialFilter = new Intersects(propertyName, geometryExp);
            break;
        case OVERLAP:
            spatialFilter = new Overlaps(propertyName, geometryExp);
            break;
        case TOUCH:
            spatialFilter = new Touches(propertyName, geometryExp);
            break;
        case WITHIN:
            spatialFilter = new Contains(propertyName, geometryExp);
            break;
        // A mode with no case here leaves the result null, so callers must handle a null filter.
        default:
            break;
        }
        return spatialFilter;
    }
}
