package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Contains relation.
 */
public class Contains extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    /**
     * FilterParser maps this to SpatialQueryMode.CONTAIN and adds no text to the where clause.
     */
    public Contains(PropertyName propertyName, GeometryExpression geometry) {
        super("Contains", propertyName, geometry);
    }

    public Contains(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    /**
     * Two empty operand slots, filled later with setSubExpression.
     */
    public Contains() {
        super("Contains", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Contains;
    }
}
