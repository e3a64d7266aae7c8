/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.BoundingBox;

public interface FilterFactory2 extends FilterFactory {
	BBOX bbox(Expression geometry, BoundingBox bounds);

	Filter intersects(Expression geometry1, Expression geometry2);

	Filter within(Expression geometry1, Expression geometry2);

	Filter contains(Expression geometry1, Expression geometry2);

	Filter disjoint(Expression geometry1, Expression geometry2);

	Filter crosses(Expression geometry1, Expression geometry2);

	Filter overlaps(Expression geometry1, Expression geometry2);

	Filter touches(Expression geometry1, Expression geometry2);
}
