/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.expression.Expression;

public abstract class BinaryComparisonAbstract implements BinaryComparisonOperator {
	protected Expression expression1;
	protected Expression expression2;
	/**
	 * Never false here; GeoTools can build case-insensitive comparisons.
	 */
	protected boolean matchCase = true;

	protected BinaryComparisonAbstract(Expression expression1, Expression expression2) {
		this.expression1 = expression1;
		this.expression2 = expression2;
	}

	@Override
	public Expression getExpression1() {
		return expression1;
	}

	@Override
	public Expression getExpression2() {
		return expression2;
	}

	public void setExpression1(Expression expression) {
		this.expression1 = expression;
	}

	public void setExpression2(Expression expression) {
		this.expression2 = expression;
	}

	public boolean isMatchingCase() {
		return matchCase;
	}
}
