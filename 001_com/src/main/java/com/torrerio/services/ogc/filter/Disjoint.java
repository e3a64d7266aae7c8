package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property and the given geometry satisfy the Disjoint relation.
 */
public class Disjoint extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    /**
     * FilterParser maps this to SpatialQueryMode.DISJOINT and adds no text to the where clause.
     */
    public Disjoint(PropertyName propertyName, GeometryExpression geometry) {
        super("Disjoint", propertyName, geometry);
    }

    public Disjoint(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    /**
     * Two empty operand slots, filled later with setSubExpression.
     */
    public Disjoint() {
        super("Disjoint", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Disjoint;
    }
}
