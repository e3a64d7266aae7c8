/*
 * Stand-in for GeoTools (GT 19 era) ECQL, which no reachable registry serves. Written from the
 * server's callers: the filter text they build parses into the filters of org.geotools.filter.
 */
package org.geotools.filter.text.ecql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.geotools.filter.AndImpl;
import org.geotools.filter.AttributeExpressionImpl;
import org.geotools.filter.IsEqualsToImpl;
import org.geotools.filter.IsGreaterThanImpl;
import org.geotools.filter.IsGreaterThanOrEqualToImpl;
import org.geotools.filter.IsLessThenImpl;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.IsNotEqualToImpl;
import org.geotools.filter.IsNullImpl;
import org.geotools.filter.LikeFilterImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.NotImpl;
import org.geotools.filter.OrImpl;
import org.geotools.filter.expression.AddImpl;
import org.geotools.filter.expression.DivideImpl;
import org.geotools.filter.expression.MultiplyImpl;
import org.geotools.filter.expression.SubtractImpl;
import org.geotools.filter.spatial.BBOXImpl;
import org.geotools.filter.spatial.GeometryFilterImpl;
import org.geotools.filter.text.cql2.CQLException;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Parses filter text: OR, AND, NOT, parentheses, comparisons (=, &lt;&gt;, !=, &lt;, &gt;, &lt;=, &gt;=),
 * [NOT] LIKE / ILIKE, [NOT] IN (...), [NOT] BETWEEN ... AND ..., IS [NOT] NULL, INCLUDE, EXCLUDE,
 * the spatial predicates INTERSECTS, WITHIN, CONTAINS, DISJOINT, CROSSES, OVERLAPS, TOUCHES, EQUALS
 * (attribute, WKT geometry) and BBOX(attribute, minx, miny, maxx, maxy); expressions with + - * /,
 * numbers, quoted strings and attribute names (bare or in double quotes).
 */
public final class ECQL {
	private final List<String> tokens;
	private final String text;
	private int pos;

	private ECQL(String text) throws CQLException {
		this.text = text;
		this.tokens = tokenize(text);
	}

	public static Filter toFilter(String ecql) throws CQLException {
		ECQL parser = new ECQL(ecql);
		Filter filter = parser.or();
		if (parser.pos < parser.tokens.size()) {
			throw new CQLException("Unexpected \"" + parser.tokens.get(parser.pos) + "\" in: " + ecql);
		}
		return filter;
	}

	/** Filters separated by semicolons. */
	public static List<Filter> toFilterList(String ecqlList) throws CQLException {
		List<Filter> filters = new ArrayList<Filter>();
		// Splits on every semicolon, even inside quotes; GeoTools ECQL keeps a semicolon within a
		// quoted string.
		for (String part : ecqlList.split(";")) {
			if (!part.trim().isEmpty()) {
				filters.add(toFilter(part));
			}
		}
		return filters;
	}

	public static Expression toExpression(String ecql) throws CQLException {
		ECQL parser = new ECQL(ecql);
		Expression expression = parser.expression();
		if (parser.pos < parser.tokens.size()) {
			throw new CQLException("Unexpected \"" + parser.tokens.get(parser.pos) + "\" in: " + ecql);
		}
		return expression;
	}

	private static List<String> tokenize(String text) throws CQLException {
		List<String> tokens = new ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder quoted = new StringBuilder().append(c);
				int j = i + 1;
				while (true) {
					if (j >= text.length()) {
						throw new CQLException("Unclosed quote in: " + text);
					}
					char d = text.charAt(j);
					if (d == c) {
						if (j + 1 < text.length() && text.charAt(j + 1) == c) {
							quoted.append(c);
							j += 2;
							continue;
						}
						break;
					}
					quoted.append(d);
					j++;
				}
				tokens.add(quoted.toString());
				i = j + 1;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
				int j = i;
				while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.'
						|| ((text.charAt(j) == 'e' || text.charAt(j) == 'E') && j + 1 < text.length()
								&& (Character.isDigit(text.charAt(j + 1)) || text.charAt(j + 1) == '-' || text.charAt(j + 1) == '+')))) {
					j += (text.charAt(j) == 'e' || text.charAt(j) == 'E') ? 2 : 1;
				}
				tokens.add("#" + text.substring(i, j));
				i = j;
			} else if (Character.isLetter(c) || c == '_') {
				int j = i;
				while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_' || text.charAt(j) == '.'
						|| text.charAt(j) == ':')) {
					j++;
				}
				tokens.add(text.substring(i, j));
				i = j;
			} else if ("<>!".indexOf(c) >= 0 && i + 1 < text.length() && "=>".indexOf(text.charAt(i + 1)) >= 0
					&& !(c == '>' && text.charAt(i + 1) == '>')) {
				tokens.add(text.substring(i, i + 2));
				i += 2;
			} else if ("=<>(),+-*/".indexOf(c) >= 0) {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				throw new CQLException("Unexpected character " + c + " in: " + text);
			}
		}
		return tokens;
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean keyword(String word) {
		String token = peek();
		return token != null && token.equalsIgnoreCase(word);
	}

	private boolean accept(String token) {
		if (keyword(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String token) throws CQLException {
		if (!accept(token)) {
			throw new CQLException("\"" + token + "\" expected at \"" + peek() + "\" in: " + text);
		}
	}

	private Filter or() throws CQLException {
		List<Filter> children = new ArrayList<Filter>();
		children.add(and());
		while (accept("OR")) {
			children.add(and());
		}
		return children.size() == 1 ? children.get(0) : new OrImpl(children);
	}

	private Filter and() throws CQLException {
		List<Filter> children = new ArrayList<Filter>();
		children.add(not());
		while (accept("AND")) {
			children.add(not());
		}
		return children.size() == 1 ? children.get(0) : new AndImpl(children);
	}

	private Filter not() throws CQLException {
		if (accept("NOT")) {
			return new NotImpl(not());
		}
		return primary();
	}

	private Filter primary() throws CQLException {
		if (keyword("(")) {
			int start = pos;
			pos++;
			try {
				Filter filter = or();
				expect(")");
				return filter;
			} catch (CQLException e) {
				pos = start;
			}
		}
		if (accept("INCLUDE")) {
			return Filter.INCLUDE;
		}
		if (accept("EXCLUDE")) {
			return Filter.EXCLUDE;
		}
		String token = peek();
		if (token != null && pos + 1 < tokens.size() && tokens.get(pos + 1).equals("(")) {
			String name = token.toUpperCase(Locale.ROOT);
			if (name.equals("BBOX")) {
				pos += 2;
				Expression geometry = expression();
				double[] box = new double[4];
				for (int i = 0; i < 4; i++) {
					expect(",");
					box[i] = number();
				}
				// A sixth argument naming the coordinate reference system, which GeoTools ECQL
				// accepts, fails here on the expected ")".
				expect(")");
				return new BBOXImpl(geometry, new ReferencedEnvelope(box[0], box[2], box[1], box[3], null));
			}
			// DWITHIN, BEYOND and RELATE, which GeoTools ECQL accepts, match no relation here and
			// end in a parse error.
			for (GeometryFilterImpl.Relation relation : GeometryFilterImpl.Relation.values()) {
				if (relation.name().equals(name)) {
					pos += 2;
					Expression geometry = expression();
					expect(",");
					Expression other = geometryOrExpression();
					expect(")");
					return new GeometryFilterImpl(relation, geometry, other);
				}
			}
		}
		return predicate();
	}

	private double number() throws CQLException {
		boolean negative = accept("-");
		String token = peek();
		if (token == null || !token.startsWith("#")) {
			throw new CQLException("A number is expected at \"" + token + "\" in: " + text);
		}
		pos++;
		double value = Double.parseDouble(token.substring(1));
		return negative ? -value : value;
	}

	private Expression geometryOrExpression() throws CQLException {
		String token = peek();
		if (token != null && token.matches("(?i)(MULTI)?(POINT|LINESTRING|POLYGON)|GEOMETRYCOLLECTION|ENVELOPE")) {
			StringBuilder wkt = new StringBuilder(token);
			pos++;
			int depth = 0;
			do {
				String part = peek();
				if (part == null) {
					throw new CQLException("Unclosed geometry in: " + text);
				}
				pos++;
				depth += part.equals("(") ? 1 : part.equals(")") ? -1 : 0;
				wkt.append(part.startsWith("#") ? part.substring(1) : part).append(part.equals(",") || part.startsWith("#") ? " " : "");
			} while (depth > 0);
			try {
				String source = wkt.toString();
				if (token.equalsIgnoreCase("ENVELOPE")) {
					String[] numbers = source.replaceAll("(?i)ENVELOPE|[(),]", " ").trim().split("\\s+");
					ReferencedEnvelope envelope = new ReferencedEnvelope(Double.parseDouble(numbers[0]), Double.parseDouble(numbers[1]),
							Double.parseDouble(numbers[3]), Double.parseDouble(numbers[2]), null);
					return new LiteralExpressionImpl(new org.locationtech.jts.geom.GeometryFactory().toGeometry(envelope));
				}
				return new LiteralExpressionImpl(new WKTReader().read(source));
			} catch (ParseException | RuntimeException e) {
				throw new CQLException("Bad geometry in: " + text, e);
			}
		}
		return expression();
	}

	/**
	 * The feature id form IN ('a', 'b') with no left side, which GeoTools ECQL reads as an Id
	 * filter, fails here.
	 */
	private Filter predicate() throws CQLException {
		Expression left = expression();
		boolean negate = accept("NOT");
		Filter filter;
		if (accept("LIKE") || keyword("ILIKE")) {
			boolean matchCase = !accept("ILIKE");
			String pattern = peek();
			if (pattern == null || !pattern.startsWith("'")) {
				throw new CQLException("A quoted pattern is expected after LIKE in: " + text);
			}
			pos++;
			filter = new LikeFilterImpl(left, pattern.substring(1), matchCase);
		} else if (accept("IN")) {
			expect("(");
			List<Filter> children = new ArrayList<Filter>();
			do {
				children.add(new IsEqualsToImpl(left, expression()));
			} while (accept(","));
			expect(")");
			filter = children.size() == 1 ? children.get(0) : new OrImpl(children);
		} else if (accept("BETWEEN")) {
			Expression low = expression();
			expect("AND");
			Expression high = expression();
			// Built as two comparisons joined by AND, where GeoTools ECQL gives a
			// PropertyIsBetween filter.
			filter = new AndImpl(Arrays.<Filter>asList(new IsGreaterThanOrEqualToImpl(left, low), new IsLessThenOrEqualToImpl(left, high)));
		} else if (!negate && accept("IS")) {
			boolean notNull = accept("NOT");
			expect("NULL");
			filter = notNull ? new NotImpl(new IsNullImpl(left)) : new IsNullImpl(left);
		} else if (!negate) {
			String operator = peek();
			if (operator == null) {
				throw new CQLException("A comparison is expected at the end of: " + text);
			}
			pos++;
			Expression right;
			switch (operator) {
			case "=":
				right = expression();
				return new IsEqualsToImpl(left, right);
			case "<>":
			case "!=":
				right = expression();
				return new IsNotEqualToImpl(left, right);
			case "<":
				right = expression();
				return new IsLessThenImpl(left, right);
			case "<=":
				right = expression();
				return new IsLessThenOrEqualToImpl(left, right);
			case ">":
				right = expression();
				return new IsGreaterThanImpl(left, right);
			case ">=":
				right = expression();
				return new IsGreaterThanOrEqualToImpl(left, right);
			default:
				throw new CQLException("Unexpected \"" + operator + "\" in: " + text);
			}
		} else {
			throw new CQLException("LIKE, IN or BETWEEN expected after NOT in: " + text);
		}
		return negate ? new NotImpl(filter) : filter;
	}

	private Expression expression() throws CQLException {
		Expression expression = term();
		while (true) {
			if (accept("+")) {
				expression = new AddImpl(expression, term());
			} else if (accept("-")) {
				expression = new SubtractImpl(expression, term());
			} else {
				return expression;
			}
		}
	}

	private Expression term() throws CQLException {
		Expression expression = factor();
		while (true) {
			if (accept("*")) {
				expression = new MultiplyImpl(expression, factor());
			} else if (accept("/")) {
				expression = new DivideImpl(expression, factor());
			} else {
				return expression;
			}
		}
	}

	private Expression factor() throws CQLException {
		String token = peek();
		if (token == null) {
			throw new CQLException("An expression is expected at the end of: " + text);
		}
		if (accept("(")) {
			Expression expression = expression();
			expect(")");
			return expression;
		}
		if (accept("-")) {
			String next = peek();
			if (next != null && next.startsWith("#")) {
				pos++;
				return new LiteralExpressionImpl(number("-" + next.substring(1)));
			}
			return new MultiplyImpl(new LiteralExpressionImpl(-1), factor());
		}
		pos++;
		if (token.startsWith("#")) {
			return new LiteralExpressionImpl(number(token.substring(1)));
		}
		if (token.startsWith("'")) {
			return new LiteralExpressionImpl(token.substring(1));
		}
		if (token.startsWith("\"")) {
			return new AttributeExpressionImpl(token.substring(1));
		}
		if (token.equalsIgnoreCase("TRUE") || token.equalsIgnoreCase("FALSE")) {
			return new LiteralExpressionImpl(Boolean.valueOf(token));
		}
		if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_') {
			throw new CQLException("Unexpected \"" + token + "\" in: " + text);
		}
		// A name before "(" is never read as a function call here, so function expressions fail;
		// GeoTools ECQL parses them.
		return new AttributeExpressionImpl(token);
	}

	private static Number number(String text) {
		if (text.matches("-?\\d+")) {
			long value = Long.parseLong(text);
			return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) value) : Long.valueOf(value);
		}
		return Double.valueOf(text);
	}
}
