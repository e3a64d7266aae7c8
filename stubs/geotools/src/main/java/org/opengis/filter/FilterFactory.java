/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.opengis.filter;

import java.util.List;
import java.util.Set;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;

public interface FilterFactory {
	PropertyName property(String name);

	Literal literal(Object value);

	Literal literal(int value);

	Literal literal(double value);

	Function function(String name, Expression... arguments);

	And and(Filter f, Filter g);

	And and(List<Filter> filters);

	Or or(Filter f, Filter g);

	Or or(List<Filter> filters);

	Not not(Filter filter);

	Id id(Set<FeatureId> ids);

	Id id(FeatureId... ids);

	FeatureId featureId(String id);

	Filter equals(Expression expression1, Expression expression2);

	Filter greater(Expression expression1, Expression expression2);

	Filter greaterOrEqual(Expression expression1, Expression expression2);

	Filter less(Expression expression1, Expression expression2);

	Filter lessOrEqual(Expression expression1, Expression expression2);

	PropertyIsLike like(Expression expression, String pattern);

	SortBy sort(String propertyName, SortOrder order);
}
