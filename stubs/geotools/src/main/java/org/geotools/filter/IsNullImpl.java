/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public class IsNullImpl implements Filter {
	private final Expression expression;

	public IsNullImpl(Expression expression) {
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	@Override
	public boolean evaluate(Object object) {
		return expression.evaluate(object) == null;
	}

	@Override
	public String toString() {
		return "[ " + expression + " IS NULL ]";
	}
}
