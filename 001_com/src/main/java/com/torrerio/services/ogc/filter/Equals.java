package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Equals relation.
 */
public class Equals extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    /**
     * FilterParser maps this to SpatialQueryMode.IDENTITY and adds no text to the where clause.
     */
    public Equals(PropertyName propertyName, GeometryExpression geometry) {
        super("Equals", propertyName, geometry);
    }

    public Equals(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    /**
     * Two empty operand slots, filled later with setSubExpression.
     */
    public Equals() {
        super("Equals", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Equals;
    }
}
