/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.expression;

import org.opengis.filter.expression.Expression;

public class AddImpl extends MathExpressionImpl {
	public AddImpl(Expression expression1, Expression expression2) {
		super(expression1, expression2);
	}

	@Override
	protected double apply(double a, double b) {
		return a + b;
	}

	@Override
	protected String symbol() {
		return "+";
	}
}
