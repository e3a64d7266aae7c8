package com.torrerio.services.ogc.filter;

import com.torrerio.services.components.commontypes.Geometry;

/**
 * A geometry operand of a spatial filter, with the code of the coordinate reference system it is given in.
 */
public class GeometryExpression extends Filter {

    private static final long serialVersionUID = 1L;

    public Geometry geometry;

    public String crsCode;

    public GeometryExpression(String name, Geometry geometry) {
        // A leaf with no sub-expressions. crsCode stays null until it is assigned.
        super(name, 0);
        this.geometry = geometry;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Geometry;
    }
}
