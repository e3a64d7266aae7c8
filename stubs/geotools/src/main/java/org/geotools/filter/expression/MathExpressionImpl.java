/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.expression;

import org.geotools.filter.Values;
import org.opengis.filter.expression.Expression;

/** An arithmetic expression on two numeric expressions. */
public abstract class MathExpressionImpl implements Expression {
	private Expression expression1;
	private Expression expression2;

	protected MathExpressionImpl(Expression expression1, Expression expression2) {
		this.expression1 = expression1;
		this.expression2 = expression2;
	}

	public Expression getExpression1() {
		return expression1;
	}

	public Expression getExpression2() {
		return expression2;
	}

	protected abstract double apply(double a, double b);

	protected abstract String symbol();

	@Override
	public Object evaluate(Object object) {
		Double a = Values.number(expression1.evaluate(object));
		Double b = Values.number(expression2.evaluate(object));
		if (a == null || b == null) {
			return null;
		}
		return apply(a, b);
	}

	@Override
	public <T> T evaluate(Object object, Class<T> context) {
		return Converter.convert(evaluate(object), context);
	}

	@Override
	public String toString() {
		return "(" + expression1 + symbol() + expression2 + ")";
	}
}
