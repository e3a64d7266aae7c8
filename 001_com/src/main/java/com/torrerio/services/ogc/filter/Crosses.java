package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Crosses relation.
 */
public class Crosses extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    /**
     * FilterParser maps this to SpatialQueryMode.CROSS and adds no text to the where clause.
     */
    public Crosses(PropertyName propertyName, GeometryExpression geometry) {
        super("Crosses", propertyName, geometry);
    }

    public Crosses(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    /**
     * Two empty operand slots, filled later with setSubExpression.
     */
    public Crosses() {
        super("Crosses", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Crosses;
    }
}
