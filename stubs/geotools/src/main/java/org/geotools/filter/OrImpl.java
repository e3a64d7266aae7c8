/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.List;

import org.opengis.filter.Filter;
import org.opengis.filter.Or;

public class OrImpl extends LogicFilterImpl implements Or {
	public OrImpl(List<Filter> children) {
		super(children);
	}

	@Override
	public boolean evaluate(Object object) {
		for (Filter child : children) {
			if (child.evaluate(object)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return join("OR");
	}
}
