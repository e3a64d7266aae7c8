/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import org.geotools.filter.expression.Converter;
import org.opengis.filter.expression.PropertyName;

public class AttributeExpressionImpl implements PropertyName {
	private String propertyName;

	public AttributeExpressionImpl(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public Object evaluate(Object object) {
		// Reads only simple feature attributes and map keys here; GeoTools also reads bean
		// properties.
		return Values.property(object, propertyName);
	}

	@Override
	public <T> T evaluate(Object object, Class<T> context) {
		return Converter.convert(evaluate(object), context);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AttributeExpressionImpl && java.util.Objects.equals(propertyName, ((AttributeExpressionImpl) other).propertyName);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(propertyName);
	}

	@Override
	public String toString() {
		return propertyName;
	}
}
