/*
 * Stand-in for GeoTools (GT 19 era) Mapbox styles, which no reachable registry serves: a plain
 * stand-in written from the server's callers. The style JSON is parsed into its layers (id,
 * source layer, layout, paint, visibility); MBStyle's transform styles a layer for each.
 */
package org.geotools.mbstyle.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.geotools.filter.expression.Converter;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;

/** The text of its first parameter, upper-cased, lower-cased or kept ("none") by its second. */
public class StringTransformFunction implements Function {
	private List<Expression> parameters = new ArrayList<Expression>();

	@Override
	public String getName() {
		return "StringTransform";
	}

	@Override
	public List<Expression> getParameters() {
		return parameters;
	}

	public void setParameters(List<Expression> parameters) {
		this.parameters = new ArrayList<Expression>(parameters);
	}

	@Override
	public Object evaluate(Object object) {
		Object value = parameters.get(0).evaluate(object);
		if (value == null) {
			return null;
		}
		String transform = parameters.size() > 1 ? String.valueOf(parameters.get(1).evaluate(object)) : "none";
		String text = String.valueOf(value);
		if ("uppercase".equalsIgnoreCase(transform)) {
			return text.toUpperCase(Locale.ROOT);
		}
		if ("lowercase".equalsIgnoreCase(transform)) {
			return text.toLowerCase(Locale.ROOT);
		}
		return text;
	}

	@Override
	public <T> T evaluate(Object object, Class<T> context) {
		return Converter.convert(evaluate(object), context);
	}
}
