/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.visitor;

import org.opengis.filter.BinaryLogicOperator;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterVisitor;
import org.opengis.filter.Not;
import org.opengis.filter.spatial.BinarySpatialOperator;

/** Finds whether a filter holds a spatial test anywhere in it. */
public class SpatialFilterVisitor implements FilterVisitor {
	private boolean spatialFilter;

	@Override
	public Object visit(Filter filter, Object extraData) {
		if (filter instanceof BinarySpatialOperator) {
			spatialFilter = true;
		} else if (filter instanceof BinaryLogicOperator) {
			for (Filter child : ((BinaryLogicOperator) filter).getChildren()) {
				child.accept(this, extraData);
			}
		} else if (filter instanceof Not) {
			((Not) filter).getFilter().accept(this, extraData);
		}
		return extraData;
	}

	public boolean hasSpatialFilter() {
		return spatialFilter;
	}
}
