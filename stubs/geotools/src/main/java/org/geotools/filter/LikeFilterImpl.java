/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.regex.Pattern;

import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.expression.Expression;

/** expression LIKE pattern, with % for any text, _ for one character and \ escaping them. */
public class LikeFilterImpl implements PropertyIsLike {
	private Expression expression;
	private String literal;
	private boolean matchCase = true;

	public LikeFilterImpl(Expression expression, String literal, boolean matchCase) {
		this.expression = expression;
		this.literal = literal;
		this.matchCase = matchCase;
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	public void setLiteral(String literal) {
		this.literal = literal;
	}

	@Override
	public boolean evaluate(Object object) {
		Object value = expression.evaluate(object);
		if (value == null || literal == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (c == '\\' && i + 1 < literal.length()) {
				regex.append(Pattern.quote(String.valueOf(literal.charAt(++i))));
			} else if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append(".");
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		int flags = Pattern.DOTALL | (matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(regex.toString(), flags).matcher(String.valueOf(value)).matches();
	}

	@Override
	public String toString() {
		return "[ " + expression + " is like " + literal + " ]";
	}
}
