/*
 * Turns a parsed filter tree into the text of a SQL WHERE clause, walking the tree recursively
 * with each node's parent passed along. Bounding-box predicates become comparisons on the left,
 * right, bottom and top columns. Overlap, cross and touch predicates are not written as SQL; they
 * are recorded in the shared Parameters object and yield an empty string, which the And branch
 * drops. Literal quoting depends on the type of the property they are compared with, looked up in
 * the Parameters' property map. After translation, the public entry point renames two column names
 * outside quoted literals.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.ogc.filter.Add;
import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.BBOX;
import com.torrerio.services.ogc.filter.Contains;
import com.torrerio.services.ogc.filter.Crosses;
import com.torrerio.services.ogc.filter.Disjoint;
import com.torrerio.services.ogc.filter.Div;
import com.torrerio.services.ogc.filter.Equals;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.Intersects;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.Mul;
import com.torrerio.services.ogc.filter.Not;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.ogc.filter.Overlaps;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.ogc.filter.PropertyIsBetween;
import com.torrerio.services.ogc.filter.PropertyIsEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThan;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLessThan;
import com.torrerio.services.ogc.filter.PropertyIsLessThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLike;
import com.torrerio.services.ogc.filter.PropertyIsNotEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsNull;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.ogc.filter.Sub;
import com.torrerio.services.ogc.filter.Touches;
import com.torrerio.services.ogc.filter.Within;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.utils.CSWTool;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 解析filter类
 */

public class FilterParserCSW {

	/**
	 * Leading clause of most spatial predicates, so records whose top column is null (no bounding
	 * box) never match.
	 */
	private static final String topNotNullClause = " top is not null ";
	/**
	 * Message bundle used only for the unsupported-filter error thrown by the default branch.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.protocols.protocolsWfs");
	
	/**
	 * The only property a spatial filter may name, compared case-insensitively; any other name
	 * raises InvalidParameterValue.
	 */
	private static final String boundingBoxPropertyName = "BoundingBox";

	// Matches where an even number of quotes follows, that is outside the clause's quoted literals.
	private static final String outsideLiterals = "(?=([^']*'[^']*')*[^']*$)";

	/**
	 * Entry point: converts the whole tree with no parent, then maps the two filter property names
	 * onto the column names the query uses.
	 */
	public static String createWhereClause(Filter filter, Parameters ps) throws OGCException {
		String result = toWhereClause(filter, null, ps);
		// The contains check skips the regex pass when the name is absent; the regex then replaces
		// only occurrences followed by an even number of quotes, so in modified='modified' only
		// the first word becomes date.
		if (StringUtils.contains(result, "modified")) {
			result = result.replaceAll("modified" + outsideLiterals, "date");
		}
		if (StringUtils.contains(result, "identifier")) {
			result = result.replaceAll("identifier" + outsideLiterals, "id");
		}
		return result;
	}

	/**
	 * 将过滤条件递归转换为SQL查询条件，parent为上层过滤条件
	 */
	private static String toWhereClause(Filter filter, Filter parent, Parameters ps) throws OGCException {
		// Checked on every recursive call, because all branches pass the same ps down and the
		// spatial and literal branches read it.
		if (ps == null) {
			throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"parameters")); //$NON-NLS-1$
		}

		// Each case also checks instanceof; if the enum and the class disagree, control breaks out
		// and the method returns an empty string.
		switch (filter.getFilterType()) {

		// 空间关系（空间查询）部分
		// BBox
		case BBOX:
			if (filter instanceof BBOX) {

				BBOX boxFilter = (BBOX) filter;
				Rectangle2D rect = boxFilter.getGeometry().getBounds();

				// The bounds are read before the name check, so a geometry error would surface
				// before the property-name error.
				if (!boundingBoxPropertyName.equalsIgnoreCase(boxFilter.getPropertyName().getName())) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", boxFilter.getPropertyName().getName()),
							"InvalidParameterValue", null);
				}

				// Two boxes overlap with positive area when the larger left is below the smaller
				// right and likewise for bottom and top; for a record spanning 0..10 and a query
				// spanning 5..15, max(0,5)=5 < min(10,15)=10, so it matches.
				return String.format("%s and max(left,%.20f)<min(right,%.20f) and max(bottom,%.20f)<min(top,%.20f)",
						FilterParserCSW.topNotNullClause, rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());
			}
			break;

		case Contains:
			if (filter instanceof Contains) {
				Contains containsfilter = (Contains) filter;
				Rectangle2D rect = containsfilter.getGeometry().getBounds();
				if (!boundingBoxPropertyName.equalsIgnoreCase(containsfilter.getPropertyName().getName())) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", containsfilter.getPropertyName().getName()),
							"InvalidParameterValue", null);
				}
				// Matches records whose box encloses the query box: the query's left and bottom
				// must be at or beyond the record's, and its right and top at or inside them.
				return String.format("%s and %.20f>=left and %.20f<=right and %.20f>=bottom and %.20f<=top",
						FilterParserCSW.topNotNullClause, rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());
			}
			break;

		case Disjoint:
			if (filter instanceof Disjoint) {
				Disjoint disjointfilter = (Disjoint) filter;
				String name = disjointfilter.getPropertyName().getName();
				// Corner 0 supplies left and bottom and corner 2 supplies right and top, so the
				// geometry's point array must hold at least three points in that order.
				double left = disjointfilter.getGeometry().points[0].x;
				double bottom = disjointfilter.getGeometry().points[0].y;
				double right = disjointfilter.getGeometry().points[2].x;
				double top = disjointfilter.getGeometry().points[2].y;

				if (!boundingBoxPropertyName.equalsIgnoreCase(name)) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", name), "InvalidParameterValue", null);
				}

				// A record is disjoint when it lies wholly to one side of the query box: its right
				// edge below the query left, its left edge beyond the query right, and so on.
				return String.format("%s and (right<%.20f or left>%.20f or top<%.20f or bottom>%.20f)",
						FilterParserCSW.topNotNullClause, left, right, bottom, top);
			}
			break;

		case Equals:
			if (filter instanceof Equals) {
				Equals equalsfilter = (Equals) filter;
				Rectangle2D rect = equalsfilter.getGeometry().getBounds();

				if (!boundingBoxPropertyName.equalsIgnoreCase(equalsfilter.getPropertyName().getName())) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", equalsfilter.getPropertyName().getName()),
							"InvalidParameterValue", null);
				}

				// Unlike the other spatial cases, this one has no top-not-null prefix; exact
				// equality on all four edges already excludes null rows.
				return String.format("left=%.20f and right=%.20f and bottom=%.20f and top=%.20f",
						rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());

			}
			break;

		case Intersects:
			if (filter instanceof Intersects) {
				Intersects intersectsfilter = (Intersects) filter;
				String name = intersectsfilter.getPropertyName().getName();
				double left = intersectsfilter.getGeometry().points[0].x;
				double bottom = intersectsfilter.getGeometry().points[0].y;
				double right = intersectsfilter.getGeometry().points[2].x;
				double top = intersectsfilter.getGeometry().points[2].y;
				StringBuffer buffer = new StringBuffer("");

				if (!boundingBoxPropertyName.equalsIgnoreCase(name)) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", name), "InvalidParameterValue", null);
				}
				// Doubles appended to a StringBuffer use Double.toString rather than the %.20f
				// format of the cases above, so very small or large values are written in E
				// notation.
				buffer.append(FilterParserCSW.topNotNullClause)
						.append(" and right>=").append(left)
						.append(" and left <= ").append(right)
						.append(" and top >= ").append(bottom)
						.append(" and bottom <= ").append(top);

				return buffer.toString();
			}
			break;

		case Within:
			if (filter instanceof Within) {
				Within withinfilter = (Within) filter;
				String name = withinfilter.getPropertyName().getName();
				double left = withinfilter.getGeometry().points[0].x;
				double bottom = withinfilter.getGeometry().points[0].y;
				double right = withinfilter.getGeometry().points[2].x;
				double top = withinfilter.getGeometry().points[2].y;
				StringBuffer buffer = new StringBuffer("");

				if (!boundingBoxPropertyName.equalsIgnoreCase(name)) {
					throw new OGCException(false, String.format(
							"%s not support spatial query!", name), "InvalidParameterValue", null);
				}
				// Matches records whose box lies inside the query box on all four sides.
				buffer.append(FilterParserCSW.topNotNullClause)
						.append(" and top <= ").append(top)
						.append(" and bottom >= ").append(bottom)
						.append(" and left >= ").append(left)
						.append(" and right <= ").append(right);

				return buffer.toString();
			}
			break;

		case Overlaps:
			if (filter instanceof Overlaps) {
				Overlaps overLapsfilter = (Overlaps) filter;

				// The geometry is handed to the caller through ps, and the empty result tells an
				// enclosing And to keep only its other side.
				ps.add(SpatialQueryMode.OVERLAP, overLapsfilter.getGeometry());

				return "";
			}
			break;

		case Crosses:
			if (filter instanceof Crosses) {
				Crosses crossfilter = (Crosses) filter;

				ps.add(SpatialQueryMode.CROSS, crossfilter.getGeometry());

				return "";
			}
			break;

		case Touches:
			if (filter instanceof Touches) {
				Touches touchesfilter = (Touches) filter;

				ps.add(SpatialQueryMode.TOUCH, touchesfilter.getGeometry());

				return "";
			}
			break;

		// 比较运算部分
		case PropertyIsBetween:
			if (filter instanceof PropertyIsBetween) {
				PropertyIsBetween between = (PropertyIsBetween) filter;
				// The expression side is rendered and then passed through CSWTool.getName; the
				// bounds are rendered with this filter as parent, so their quoting follows the
				// property's type.
				String propertyName = CSWTool.getName(toWhereClause(between.getExpression(), filter, ps));
				String lowerBound = toWhereClause(between.getLowerBoundary(), filter, ps);
				String upperBound = toWhereClause(between.getUpperBoundary(), filter, ps);

				return formatComparison(propertyName, lowerBound, ">=") + " and "
						+ formatComparison(propertyName, upperBound, "<=");
			}
			break;

		case PropertyIsEqualTo:
			if (filter instanceof PropertyIsEqualTo) {
				PropertyIsEqualTo equal = (PropertyIsEqualTo) filter;

				// Each comparison renders its two sides with this node as parent, so
				// findPropertyType can find the property name next to the literal.
				String propertyName = CSWTool.getName(toWhereClause(equal.getExpression1(), filter, ps));
				String value = toWhereClause(equal.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "=");
			}
			break;

		case PropertyIsGreaterThan:
			if (filter instanceof PropertyIsGreaterThan) {
				PropertyIsGreaterThan pigt = (PropertyIsGreaterThan) filter;
				// This branch uses the rendered property name directly, without passing it through
				// CSWTool.getName.
				String propertyName = toWhereClause(pigt.getExpression1(), filter, ps);
				String value = toWhereClause(pigt.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, ">");
			}
			break;

		case PropertyIsGreaterThanOrEqualTo:
			if (filter instanceof PropertyIsGreaterThanOrEqualTo) {
				PropertyIsGreaterThanOrEqualTo pigtoet = (PropertyIsGreaterThanOrEqualTo) filter;
				String propertyName = CSWTool.getName(toWhereClause(pigtoet.getExpression1(), filter, ps));
				String value = toWhereClause(pigtoet.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, ">=");
			}
			break;

		case PropertyIsLessThan:
			if (filter instanceof PropertyIsLessThan) {
				PropertyIsLessThan pilt = (PropertyIsLessThan) filter;
				String propertyName = CSWTool.getName(toWhereClause(pilt.getExpression1(), filter, ps));
				String value = toWhereClause(pilt.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<");
			}
			break;

		case PropertyIsLessThanOrEqualTo:
			if (filter instanceof PropertyIsLessThanOrEqualTo) {
				PropertyIsLessThanOrEqualTo pilttoet = (PropertyIsLessThanOrEqualTo) filter;
				String propertyName = CSWTool.getName(toWhereClause(pilttoet.getExpression1(), filter, ps));
				String value = toWhereClause(pilttoet.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<=");
			}
			break;

		case PropertyIsNotEqualTo:
			if (filter instanceof PropertyIsNotEqualTo) {
				PropertyIsNotEqualTo pineq = (PropertyIsNotEqualTo) filter;
				String propertyName = CSWTool.getName(toWhereClause(pineq.getExpression1(), filter, ps));
				String value = toWhereClause(pineq.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<>");
			}
			break;

		case PropertyIsLike:
			if (filter instanceof PropertyIsLike) {

				PropertyIsLike filterLike = (PropertyIsLike) filter;

				String propertyName = CSWTool.getName(toWhereClause(filterLike.getPropertyName(), filter, ps));

				// The pattern literal is rendered like any other literal, so it may already be
				// quoted when the wildcard rewrites run.
				String intervalString = toWhereClause(filterLike.getliteral(), filter, ps);
				StringBuffer intervalBuffer = new StringBuffer(intervalString);

				// The filter's own single-character and wildcard markers are handed to the ogc
				// StringUtils.replace helper along with the escape character, to be rewritten as
				// the SQL LIKE markers _ and %; empty or null markers are skipped.
				if (filterLike.getSingleChar() != null && !filterLike.getSingleChar().equals("")) {
					com.torrerio.services.ogc.StringUtils.replace(intervalBuffer, filterLike.getSingleChar(), "_",
							filterLike.getEscapeChar());
				}

				if (filterLike.getWildCard() != null && !filterLike.getWildCard().equals("")) {
					com.torrerio.services.ogc.StringUtils.replace(intervalBuffer, filterLike.getWildCard(), "%",
							filterLike.getEscapeChar());
				}

				if (filterLike.getEscapeChar() != null && !filterLike.getEscapeChar().equals("")) {
					com.torrerio.services.ogc.StringUtils.replace(intervalBuffer, filterLike.getEscapeChar(),
							filterLike.getEscapeChar(), filterLike.getEscapeChar());
				}
				String pattern = intervalBuffer.toString();
				// Quoting is added only when the pattern is not already one whole quoted literal,
				// so an XSD string pattern is not quoted twice.
				return propertyName + " like " + (isQuotedLiteral(pattern) ? pattern : quote(pattern));
			}
			break;

		case PropertyIsNull:
			if (filter instanceof PropertyIsNull) {
				PropertyIsNull pin = (PropertyIsNull) filter;
				String prop = null;
				// Whichever operand is present supplies the tested name; it is rendered with this
				// node as parent and then passed through CSWTool.getName.
				if (pin.getPropertyName() != null) {
					prop = toWhereClause(pin.getPropertyName(), filter, ps);
				} else {
					prop = toWhereClause(pin.getLiteral(), filter, ps);
				}

				return CSWTool.getName(prop) + " is null";
			}
			break;

		// 逻辑运算
		case And:
			if (filter instanceof And) {
				And and = (And) filter;
				StringBuffer buffer = new StringBuffer();
				Filter filter1, filter2;

				// Only the first two sub-expressions are read, so an And node is translated as a
				// binary conjunction.
				filter1 = and.getSubExpression(0);
				filter2 = and.getSubExpression(1);

				String filterStr1 = toWhereClause(filter1, filter, ps);
				String filterStr2 = toWhereClause(filter2, filter, ps);

				// An empty side comes from a predicate moved into ps; the other side is returned
				// on its own, and if both are empty the result is empty.
				if (filterStr1.length() == 0 || filterStr2.length() == 0) {
					buffer.append(filterStr1.length() != 0 ? filterStr1 : filterStr2);
				} else {
					buffer.append(" (").append(filterStr1).append(") and (").append(filterStr2).append(") ");
				}

				return buffer.toString();
			}
			break;

		case Not:
			if (filter instanceof Not) {
				Not not = (Not) filter;

				String string = toWhereClause(not.getSubExpression(0), filter, ps);

				return String.format(" not (%s) ", string);
			}
			break;

		case Or:
			if (filter instanceof Or) {
				Or or = (Or) filter;
				// Operands are joined with " or " without parentheses; an enclosing And or Not
				// adds its own parentheses around the result.
				List<Filter> orList = or.getOperands();
				int operandCount = orList.size();
				StringBuffer buffer = new StringBuffer();

				for (int i = 0; i < operandCount; i++) {
					String tempStr = toWhereClause(orList.get(i), filter, ps);
					if (tempStr != null) {
						if (i == (operandCount - 1)) {
							buffer.append(tempStr);
						} else {
							buffer.append(tempStr);
							buffer.append(" or ");
						}
					}
				}
				return buffer.toString();
			}
			break;

		// 基本元素部分
		case Literal:
			if (filter instanceof Literal) {
				Literal literal = (Literal) filter;
				// The parent is the comparison or pattern node holding this literal, searched for
				// the property it is compared with.
				PropertyType type = findPropertyType(parent, ps.propertiesMap);
				// Values of string-typed properties are always quoted, even if they look numeric:
				// "42" becomes '42'.
				if (type != null && PropertyType.XSD_STRING.getEnum().equals(type.getEnum())) {
					return quote(literal.getValue());
				} else {
					String value = literal.getValue();
					// With no known type or a non-string type, a numeric-looking value such as 3.5
					// stays bare and anything else such as abc becomes 'abc'.
					return NumberUtils.isNumber(value) ? value : quote(value);
				}
			}
			break;

		case PropertyName:
			if (filter instanceof PropertyName) {
				PropertyName propName = (PropertyName) filter;
				// Only word characters and colons, optionally padded with whitespace, are
				// accepted, so names containing spaces, quotes, semicolons or slashes are refused
				// before they reach the SQL text.
				if (!propName.getName().matches("\\s*[\\w:]+\\s*")) {
					throw new OGCException(false, String.format("%s is not a property name!", propName.getName()),
							"InvalidParameterValue", null);
				}
				// Names in the GML namespace keep a gml: prefix; all others are reduced to their
				// local part, so csw:Title becomes Title.
				if ("http://www.opengis.net/gml".equalsIgnoreCase(propName.getNamespace())) {

					return "gml:" + propName.getName();
				}
				return getLocalName(propName.getName());
			}
			break;

		// 算术运算部分
		case Add:
			if (filter instanceof Add) {
				Add add = (Add) filter;
				String s1 = toWhereClause(add.getExpression1(), filter, ps);
				String s2 = toWhereClause(add.getExpression2(), filter, ps);
				// Arithmetic is written without parentheses, so the database's own precedence
				// applies to nested operations.
				return s1 + "+" + s2;
			}
			break;

		case Sub:
			if (filter instanceof Sub) {
				Sub sub = (Sub) filter;
				String s1 = toWhereClause(sub.getExpression1(), filter, ps);
				String s2 = toWhereClause(sub.getExpression2(), filter, ps);
				return s1 + "-" + s2;
			}
			break;

		case Mul:
			if (filter instanceof Mul) {
				Mul mul = (Mul) filter;
				String s1 = toWhereClause(mul.getExpression1(), filter, ps);
				String s2 = toWhereClause(mul.getExpression2(), filter, ps);
				return s1 + "*" + s2;
			}
			break;

		case Div:
			if (filter instanceof Div) {
				Div div = (Div) filter;
				String s1 = toWhereClause(div.getExpression1(), filter, ps);
				String s2 = toWhereClause(div.getExpression2(), filter, ps);
				return s1 + "/" + s2;
			}
			break;

		default:
			// Reached for filter types with no case above.
			throw new OGCException(resourceManager.getMessage("FilterParser.createWhereClause.unsupportedFilter")); //$NON-NLS-1$

		}
		// Reached only when a case's instanceof check fails.
		return "";
	}

	/**
	 * 在指定的过滤条件中找到指定属性名对应的属性类型
	 * 
	 * @param filter 当前过滤条件
	 * @param propertyNameMap 属性名称映射表
	 * @return 指定属性名对应的属性类型，如果未找到则返回null
	 */
	private static PropertyType findPropertyType(Filter filter, Map<String, Property> propertyNameMap) {
		// Depth-first search that stops at the first property name whose type is found; a null
		// filter, such as the root's parent, gives null.
		PropertyType propertyType = null;
		if (filter != null) {
			if (filter instanceof PropertyName) {
				final String curPropertyName = ((PropertyName) filter).getName();
				// Lookups use the name upper-cased in the English locale, so the map keys must be
				// stored in that form.
				Property curProperty = propertyNameMap.get(curPropertyName.toUpperCase(Locale.ENGLISH));
				propertyType = curProperty == null ? null : curProperty.type;
			} else {
				// Sub-expressions are tried in order; a property that is absent from the map gives
				// null and the search continues with the next one.
				int subExprCount = filter.getSubExpressionCount();
				for (int i = 0; i < subExprCount; i++) {
					Filter subExpr = filter.getSubExpression(i);
					propertyType = findPropertyType(subExpr, propertyNameMap);
					if (propertyType != null) {
						break;
					}
				}
			}
		}
		return propertyType;
	}

	/**
	 * 获取显示简化的属性标识符
	 */
	private static String getLocalName(String name) {
		// Drops everything up to the last slash and then up to the last colon: a/b:c gives c, and
		// a name with neither is returned as is.
		int lastIndexOfSlash = name.lastIndexOf('/');
		String localName = null;

		if (lastIndexOfSlash != -1) {
			localName = name.substring(lastIndexOfSlash + 1);
		} else {
			localName = name;
		}

		if (localName != null) {
			int lastIndexOfColon = localName.lastIndexOf(':');
			if (lastIndexOfColon != -1) {
				localName = localName.substring(lastIndexOfColon + 1);
			}
		}

		return localName;
	}

	/**
	 * Builds property, operator and value with no spaces; title,abc,= gives title='abc' and
	 * size,10,> gives size>10.
	 */
	private static String formatComparison(String propertyName, String value, String operator) {
		String comparison;
		// Numeric text is written bare; other text is quoted unless it is already a single quoted
		// literal, so values quoted in the Literal branch pass through unchanged.
		if (!NumberUtils.isNumber(value)) {
			String literalValue = isQuotedLiteral(value) ? value : quote(value);
			comparison = String.format("%s%s%s", propertyName, operator, literalValue);
		} else {
			comparison = String.format("%s%s%s", propertyName, operator, value);
		}
		return comparison;
	}

	private static String quote(String value) {
		// Standard SQL quoting: each quote inside the value is doubled, so it's becomes 'it''s'.
		return "'" + StringUtils.replace(value, "'", "''") + "'";
	}

	private static boolean isQuotedLiteral(String value) {
		// Null, anything shorter than two characters, and text not starting and ending with a
		// quote are not treated as quoted.
		if (value == null || value.length() < 2 || !value.startsWith("'") || !value.endsWith("'")) {
			return false;
		}
		String inner = value.substring(1, value.length() - 1);
		// After doubled quotes are removed, any quote left inside means the value is not one
		// literal: 'it''s' passes, while 'a'b' fails and would be quoted again.
		return !StringUtils.contains(StringUtils.replace(inner, "''", ""), "'");
	}
}
