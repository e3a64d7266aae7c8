package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Turns an OGC filter into the parts of a feature query: the attribute conditions become an SQL
 * where clause, and each spatial operator is added to the Parameters as its spatial query mode and
 * geometry (and gives no text to the clause). csw.FilterParserCSW is the catalogue's variant,
 * which maps spatial operators onto the bounding-box columns instead.
 */
public class FilterParser {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.protocols.protocolsWfs");
	
	/**
	 * Spatial operators write into ps and give no text, so a filter that is purely spatial returns
	 * an empty string.
	 */
	public static String createWhereClause(Filter filter, Parameters ps) throws OGCException {
		return toWhereClause(filter, null, ps);
	}

	/**
	 * 将过滤条件递归转换为SQL查询条件，parent为上层过滤条件
	 */
	private static String toWhereClause(Filter filter, Filter parent, Parameters ps) throws OGCException {
		// Checked on every recursion, because any spatial node below this one writes into ps.
		if (ps == null) {
			throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"parameters")); //$NON-NLS-1$
		}

		// Each case also checks instanceof. A node whose class does not match its FilterType falls
		// through to the empty string at the end.
		switch (filter.getFilterType()) {

		// 空间关系（空间查询）部分
		// BBox
		case BBOX:
			// BBOX and Intersects both map to INTERSECT.
			if (filter instanceof BBOX) {
				ps.add(SpatialQueryMode.INTERSECT, ((BBOX) filter).getGeometry());
				return "";
			}
			break;

		case Contains:
			if (filter instanceof Contains) {
				ps.add(SpatialQueryMode.CONTAIN, ((Contains) filter).getGeometry());
				return "";
			}
			break;

		case Disjoint:
			if (filter instanceof Disjoint) {
				ps.add(SpatialQueryMode.DISJOINT, ((Disjoint) filter).getGeometry());
				return "";
			}
			break;

		case Equals:
			if (filter instanceof Equals) {
				ps.add(SpatialQueryMode.IDENTITY, ((Equals) filter).getGeometry());
				return "";
			}
			break;

		case Intersects:
			if (filter instanceof Intersects) {
				ps.add(SpatialQueryMode.INTERSECT, ((Intersects) filter).getGeometry());
				return "";
			}
			break;

		case Within:
			if (filter instanceof Within) {
				ps.add(SpatialQueryMode.WITHIN, ((Within) filter).getGeometry());
				return "";
			}
			break;

		case Overlaps:
			if (filter instanceof Overlaps) {
				Overlaps overLapsfilter = (Overlaps) filter;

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
				// The literals get this comparison as their parent, so they are quoted by the
				// property's type. For example, between 1 and 5 on pop gives pop>=1 and pop<=5.
				String propertyName = getLocalName(toWhereClause(between.getExpression(), filter, ps));
				String lowerBound = toWhereClause(between.getLowerBoundary(), filter, ps);
				String upperBound = toWhereClause(between.getUpperBoundary(), filter, ps);

				return formatComparison(propertyName, lowerBound, ">=") + " and "
						+ formatComparison(propertyName, upperBound, "<=");
			}
			break;

		case PropertyIsEqualTo:
			if (filter instanceof PropertyIsEqualTo) {
				PropertyIsEqualTo equal = (PropertyIsEqualTo) filter;

				// The property is cut to its local name before comparing, so a/b:NAME is written
				// as NAME.
				String propertyName = getLocalName(toWhereClause(equal.getExpression1(), filter, ps));
				String value = toWhereClause(equal.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "=");
			}
			break;

		case PropertyIsGreaterThan:
			if (filter instanceof PropertyIsGreaterThan) {
				PropertyIsGreaterThan pigt = (PropertyIsGreaterThan) filter;
				String propertyName = toWhereClause(pigt.getExpression1(), filter, ps);
				String value = toWhereClause(pigt.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, ">");
			}
			break;

		case PropertyIsGreaterThanOrEqualTo:
			if (filter instanceof PropertyIsGreaterThanOrEqualTo) {
				PropertyIsGreaterThanOrEqualTo pigtoet = (PropertyIsGreaterThanOrEqualTo) filter;
				String propertyName = getLocalName(toWhereClause(pigtoet.getExpression1(), filter, ps));
				String value = toWhereClause(pigtoet.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, ">=");
			}
			break;

		case PropertyIsLessThan:
			if (filter instanceof PropertyIsLessThan) {
				PropertyIsLessThan pilt = (PropertyIsLessThan) filter;
				String propertyName = getLocalName(toWhereClause(pilt.getExpression1(), filter, ps));
				String value = toWhereClause(pilt.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<");
			}
			break;

		case PropertyIsLessThanOrEqualTo:
			if (filter instanceof PropertyIsLessThanOrEqualTo) {
				PropertyIsLessThanOrEqualTo pilttoet = (PropertyIsLessThanOrEqualTo) filter;
				String propertyName = getLocalName(toWhereClause(pilttoet.getExpression1(), filter, ps));
				String value = toWhereClause(pilttoet.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<=");
			}
			break;

		case PropertyIsNotEqualTo:
			if (filter instanceof PropertyIsNotEqualTo) {
				PropertyIsNotEqualTo pineq = (PropertyIsNotEqualTo) filter;
				String propertyName = getLocalName(toWhereClause(pineq.getExpression1(), filter, ps));
				String value = toWhereClause(pineq.getExpression2(), filter, ps);

				return formatComparison(propertyName, value, "<>");
			}
			break;

		case PropertyIsLike:
			if (filter instanceof PropertyIsLike) {

				PropertyIsLike filterLike = (PropertyIsLike) filter;

				String propertyName = getLocalName(toWhereClause(filterLike.getPropertyName(), filter, ps));

				// A literal that is not numeric comes back already quoted, and the check at the
				// end keeps it from being quoted twice.
				String intervalString = toWhereClause(filterLike.getliteral(), filter, ps);
				StringBuffer intervalBuffer = new StringBuffer(intervalString);

				// The single-character mark is handled before the wildcard, each mapped onto SQL
				// LIKE's '_' and '%' with the escape character passed along.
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
				// A numeric pattern comes back bare and is quoted here, so 12 becomes like '12'.
				return propertyName + " like " + (isQuotedLiteral(pattern) ? pattern : quote(pattern));
			}
			break;

		case PropertyIsNull:
			if (filter instanceof PropertyIsNull) {
				PropertyIsNull pin = (PropertyIsNull) filter;
				String prop = null;
				// Falls back to the literal when no property name is set.
				if (pin.getPropertyName() != null) {
					prop = toWhereClause(pin.getPropertyName(), filter, ps);
				} else {
					prop = toWhereClause(pin.getLiteral(), filter, ps);
				}

				return getLocalName(prop) + " is null";
			}
			break;

		// 逻辑运算
		case And:
			if (filter instanceof And) {
				And and = (And) filter;
				StringBuffer buffer = new StringBuffer();
				Filter filter1, filter2;

				filter1 = and.getSubExpression(0);
				filter2 = and.getSubExpression(1);

				String filterStr1 = toWhereClause(filter1, filter, ps);
				String filterStr2 = toWhereClause(filter2, filter, ps);

				// An empty side comes from spatial operators, which write into ps instead. Only
				// the non-empty side is kept, and if both sides are empty the result is empty.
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

				// The operand is wrapped, so name='a' becomes not (name='a') with a space on each
				// side.
				return String.format(" not (%s) ", string);
			}
			break;

		case Or:
			if (filter instanceof Or) {
				Or or = (Or) filter;
				List<Filter> orList = or.getOperands();
				int operandCount = orList.size();
				StringBuffer buffer = new StringBuffer();

				// Operands are joined with " or " and no parentheses of their own, for example a=1
				// or b=2.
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
				// The type comes from the parent's first property name. A string-typed property
				// quotes even numbers, as in '12'; otherwise numbers stay bare and other text is
				// quoted.
				PropertyType type = findPropertyType(parent, ps.propertiesMap);
				if (type != null && PropertyType.XSD_STRING.getEnum().equals(type.getEnum())) {
					return quote(literal.getValue());
				} else {
					String value = literal.getValue();
					return NumberUtils.isNumber(value) ? value : quote(value);
				}
			}
			break;

		case PropertyName:
			if (filter instanceof PropertyName) {
				PropertyName propName = (PropertyName) filter;
				// The namespace match ignores case. Properties in the GML namespace keep a gml:
				// prefix and are not shortened.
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
				// Operands are joined with no parentheses, so Add(a, Mul(b, c)) gives a+b*c.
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
			// Reached for FeatureId, DWithin, Beyond, Distance and Geometry, which have no case
			// above.
			throw new OGCException(resourceManager.getMessage("FilterParser.createWhereClause.unsupportedFilter")); //$NON-NLS-1$

		}
		// Reached only when the node's class does not match its FilterType.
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
		// Depth-first, and the first PropertyName found wins. A null filter gives null.
		PropertyType propertyType = null;
		if (filter != null) {
			if (filter instanceof PropertyName) {
				final String curPropertyName = ((PropertyName) filter).getName();
				// Upper-cased with Locale.ENGLISH so that a locale such as Turkish does not change
				// how 'i' is cased and miss the map key.
				Property curProperty = propertyNameMap.get(curPropertyName.toUpperCase(Locale.ENGLISH));
				propertyType = curProperty == null ? null : curProperty.type;
			} else {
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
		// Cuts at the last '/' and then at the last ':', so ns:roads/app:NAME becomes NAME. A null
		// name throws NullPointerException.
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

	private static String formatComparison(String propertyName, String value, String operator) {
		String comparison;
		// Numbers are written bare; anything else is quoted unless it is already one quoted
		// literal. So pop with 100 and '>' gives pop>100, and name with Rome and '=' gives
		// name='Rome'.
		if (!NumberUtils.isNumber(value)) {
			String literalValue = isQuotedLiteral(value) ? value : quote(value);
			comparison = String.format("%s%s%s", propertyName, operator, literalValue);
		} else {
			comparison = String.format("%s%s%s", propertyName, operator, value);
		}
		return comparison;
	}

	private static String quote(String value) {
		// Doubles each single quote, as SQL requires, so O'Brien becomes 'O''Brien'.
		return "'" + StringUtils.replace(value, "'", "''") + "'";
	}

	private static boolean isQuotedLiteral(String value) {
		// True only for one whole quoted literal: once the doubled quotes are removed, no lone
		// quote is left inside. 'a''b' qualifies; 'a' or 'b' does not.
		if (value == null || value.length() < 2 || !value.startsWith("'") || !value.endsWith("'")) {
			return false;
		}
		String inner = value.substring(1, value.length() - 1);
		return !StringUtils.contains(StringUtils.replace(inner, "''", ""), "'");
	}
}
