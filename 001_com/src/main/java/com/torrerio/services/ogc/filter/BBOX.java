package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property meets the given box.
 */
public class BBOX extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    /**
     * FilterParser treats a BBOX as an INTERSECT query on this geometry.
     */
    public BBOX(PropertyName propertyName, Geometry geometry) throws OGCException {
        super(propertyName, geometry);
    }

    public BBOX() {
        // Two empty operand slots, filled later with setSubExpression.
        super("BBOX", 2);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BBOX;
    }
}
