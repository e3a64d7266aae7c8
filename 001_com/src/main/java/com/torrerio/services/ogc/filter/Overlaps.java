package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Overlaps relation.
 */
public class Overlaps extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    public Overlaps(PropertyName propertyName, GeometryExpression geometry) {
        // FilterParser maps this to SpatialQueryMode.OVERLAP and adds no text to the where clause.
        super("Overlaps", propertyName, geometry);
    }

    public Overlaps(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    public Overlaps() {
        // Two empty operand slots, filled later with setSubExpression.
        super("Overlaps", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Overlaps;
    }
}
