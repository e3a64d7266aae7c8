/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI filter model, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.opengis.filter;

/** Walks a filter ({@link Filter#accept}); what it returns is the visitor's result. */
public interface FilterVisitor {
	/**
	 * One method for all filters; GeoAPI's visitor has one per kind.
	 */
	Object visit(Filter filter, Object extraData);
}
