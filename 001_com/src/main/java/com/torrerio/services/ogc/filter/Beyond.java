package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;

/**
 * Selects the features whose geometry property lies farther than the distance from the given geometry.
 */
public class Beyond extends SpatialFilter {

    private static final long serialVersionUID = 1L;

    private Distance distance;

    public Beyond(PropertyName propertyName, GeometryExpression geometry, Distance distance) {
        // Three slots, in order: property name, geometry, distance. The distance is also kept in
        // its own field for getDistance.
        super("Beyond", 3);
        setSubExpression(0, propertyName);
        setSubExpression(1, geometry);
        setSubExpression(2, distance);
        this.distance = distance;
    }

    /**
     * This form keeps the distance only in the field and never sets it as a sub-expression.
     */
    public Beyond(PropertyName propertyName, Geometry geometry, Distance distance) throws OGCException {
        super(propertyName, geometry);
        this.distance = distance;
    }

    public Distance getDistance() {
        return distance;
    }

    /**
     * FilterParser has no case for Beyond, so createWhereClause throws OGCException.
     */
    @Override
    public FilterType getFilterType() {
        return FilterType.Beyond;
    }
}
