package com.torrerio.services.ogc.filter;

/**
 * The kinds of node of an OGC filter expression; each constant is the element name of its node in
 * Filter Encoding 1.0.
 */
public enum FilterType {
    /**
     * Each constant needs a case in FilterParser, whose default branch throws OGCException.
     */
    And,
    Or,
    Not,
    FeatureId,
    PropertyName,
    Literal,
    Add,
    Sub,
    Mul,
    Div,
    PropertyIsEqualTo,
    PropertyIsNotEqualTo,
    PropertyIsLessThan,
    PropertyIsGreaterThan,
    PropertyIsLessThanOrEqualTo,
    PropertyIsGreaterThanOrEqualTo,
    PropertyIsLike,
    PropertyIsNull,
    PropertyIsBetween,
    BBOX,
    Equals,
    Disjoint,
    Touches,
    Within,
    Overlaps,
    Crosses,
    Intersects,
    Contains,
    DWithin,
    Beyond,
    Distance,
    Geometry
}
