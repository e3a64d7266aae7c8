/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/** A comparison of the two expressions' values; false where either is null. */
public abstract class MultiCompareFilterImpl extends CompareFilterImpl {
	protected MultiCompareFilterImpl(Expression expression1, Expression expression2) {
		super(expression1, expression2);
	}

	protected abstract boolean accept(int comparison);

	protected abstract String operator();

	@Override
	public boolean evaluate(Object object) {
		Integer comparison = Values.compare(expression1.evaluate(object), expression2.evaluate(object), matchCase);
		return comparison != null && accept(comparison);
	}

	@Override
	public String toString() {
		return "[ " + expression1 + " " + operator() + " " + expression2 + " ]";
	}
}
