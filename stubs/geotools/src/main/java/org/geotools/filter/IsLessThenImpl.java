/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

public class IsLessThenImpl extends MultiCompareFilterImpl {
	public IsLessThenImpl(Expression expression1, Expression expression2) {
		super(expression1, expression2);
	}

	@Override
	protected boolean accept(int comparison) {
		return comparison < 0;
	}

	@Override
	protected String operator() {
		return "<";
	}
}
