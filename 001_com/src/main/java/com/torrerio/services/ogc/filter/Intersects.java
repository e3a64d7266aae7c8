package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Intersects relation.
 */
public class Intersects extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    public Intersects(PropertyName propertyName, GeometryExpression geometry) {
        // FilterParser maps this to SpatialQueryMode.INTERSECT, the same mode as BBOX, and adds no
        // text.
        super("Intersects", propertyName, geometry);
    }

    public Intersects(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    public Intersects() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Intersects", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Intersects;
    }
}
