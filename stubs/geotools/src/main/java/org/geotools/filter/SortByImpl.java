/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;

public class SortByImpl implements SortBy {
	private final PropertyName propertyName;
	private final SortOrder sortOrder;

	public SortByImpl(PropertyName propertyName, SortOrder sortOrder) {
		this.propertyName = propertyName;
		this.sortOrder = sortOrder;
	}

	@Override
	public PropertyName getPropertyName() {
		return propertyName;
	}

	@Override
	public SortOrder getSortOrder() {
		return sortOrder;
	}
}
