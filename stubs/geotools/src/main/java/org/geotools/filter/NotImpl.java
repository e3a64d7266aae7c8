/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.Collections;

import org.opengis.filter.Filter;
import org.opengis.filter.Not;

public class NotImpl extends LogicFilterImpl implements Not {
	public NotImpl(Filter filter) {
		super(Collections.singletonList(filter));
	}

	@Override
	public Filter getFilter() {
		return children.get(0);
	}

	@Override
	public boolean evaluate(Object object) {
		return !getFilter().evaluate(object);
	}

	@Override
	public String toString() {
		return "[ NOT " + getFilter() + " ]";
	}
}
