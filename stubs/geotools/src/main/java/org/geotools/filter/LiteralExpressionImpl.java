/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.geotools.filter.expression.Converter;
import org.opengis.filter.expression.Literal;

public class LiteralExpressionImpl implements Literal {
	private Object value;

	public LiteralExpressionImpl(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object evaluate(Object object) {
		return value;
	}

	@Override
	public <T> T evaluate(Object object, Class<T> context) {
		return Converter.convert(value, context);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LiteralExpressionImpl && java.util.Objects.equals(value, ((LiteralExpressionImpl) other).value);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
