/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.expression;

import java.awt.Color;

import org.geotools.filter.Values;

/** Turns an expression value into the type its reader asks for. */
public final class Converter {
	private Converter() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T convert(Object value, Class<T> type) {
		if (value == null || type == null || type.isInstance(value)) {
			return (T) value;
		}
		if (type == String.class) {
			if (value instanceof Color) {
				Color color = (Color) value;
				return (T) String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
			}
			return (T) String.valueOf(value);
		}
		Double number = Values.number(value);
		if (type == Double.class || type == double.class) {
			return (T) number;
		}
		if (type == Float.class || type == float.class) {
			return number == null ? null : (T) Float.valueOf(number.floatValue());
		}
		if (type == Integer.class || type == int.class) {
			return number == null ? null : (T) Integer.valueOf(number.intValue());
		}
		if (type == Long.class || type == long.class) {
			return number == null ? null : (T) Long.valueOf(number.longValue());
		}
		if (type == Number.class) {
			return (T) number;
		}
		if (type == Boolean.class || type == boolean.class) {
			return (T) Boolean.valueOf(String.valueOf(value));
		}
		if (type == Color.class && value instanceof String) {
			try {
				return (T) Color.decode(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
