/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.geotools.filter.function.JenksNaturalBreaksFunction;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.filter.spatial.BBOXImpl;
import org.geotools.filter.spatial.GeometryFilterImpl;
import org.geotools.filter.spatial.GeometryFilterImpl.Relation;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.PropertyIsLike;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.sort.SortBy;
import org.opengis.filter.sort.SortOrder;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.BoundingBox;

public class FilterFactoryImpl implements FilterFactory2 {
	@Override
	public PropertyName property(String name) {
		return new AttributeExpressionImpl(name);
	}

	@Override
	public Literal literal(Object value) {
		return new LiteralExpressionImpl(value);
	}

	@Override
	public Literal literal(int value) {
		return new LiteralExpressionImpl(value);
	}

	@Override
	public Literal literal(double value) {
		return new LiteralExpressionImpl(value);
	}

	/** The functions here: Jenks natural breaks (property, class count). Others are unknown: null. */
	@Override
	public Function function(String name, Expression... arguments) {
		// Only Jenks is known here; GeoTools also looks up its many other registered functions by
		// name.
		if ("Jenks".equalsIgnoreCase(name)) {
			JenksNaturalBreaksFunction function = new JenksNaturalBreaksFunction();
			function.setParameters(Arrays.asList(arguments));
			return function;
		}
		return null;
	}

	@Override
	public And and(Filter f, Filter g) {
		return new AndImpl(Arrays.asList(f, g));
	}

	@Override
	public And and(List<Filter> filters) {
		return new AndImpl(filters);
	}

	@Override
	public Or or(Filter f, Filter g) {
		return new OrImpl(Arrays.asList(f, g));
	}

	@Override
	public Or or(List<Filter> filters) {
		return new OrImpl(filters);
	}

	@Override
	public Not not(Filter filter) {
		return new NotImpl(filter);
	}

	@Override
	public Id id(Set<FeatureId> ids) {
		return new FidFilterImpl(ids);
	}

	@Override
	public Id id(FeatureId... ids) {
		return new FidFilterImpl(new LinkedHashSet<FeatureId>(Arrays.asList(ids)));
	}

	@Override
	public FeatureId featureId(String id) {
		return new FeatureIdImpl(id);
	}

	@Override
	public Filter equals(Expression expression1, Expression expression2) {
		return new IsEqualsToImpl(expression1, expression2);
	}

	@Override
	public Filter greater(Expression expression1, Expression expression2) {
		return new IsGreaterThanImpl(expression1, expression2);
	}

	@Override
	public Filter greaterOrEqual(Expression expression1, Expression expression2) {
		return new IsGreaterThanOrEqualToImpl(expression1, expression2);
	}

	@Override
	public Filter less(Expression expression1, Expression expression2) {
		return new IsLessThenImpl(expression1, expression2);
	}

	@Override
	public Filter lessOrEqual(Expression expression1, Expression expression2) {
		return new IsLessThenOrEqualToImpl(expression1, expression2);
	}

	@Override
	public PropertyIsLike like(Expression expression, String pattern) {
		// Here % and _ are the wildcards and \ escapes them. GeoTools' like without wildcard
		// arguments uses *, . and ! instead.
		return new LikeFilterImpl(expression, pattern, true);
	}

	@Override
	public SortBy sort(String propertyName, SortOrder order) {
		return new SortByImpl(property(propertyName), order);
	}

	@Override
	public BBOX bbox(Expression geometry, BoundingBox bounds) {
		return new BBOXImpl(geometry, bounds);
	}

	@Override
	public Filter intersects(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.INTERSECTS, geometry1, geometry2);
	}

	@Override
	public Filter within(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.WITHIN, geometry1, geometry2);
	}

	@Override
	public Filter contains(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.CONTAINS, geometry1, geometry2);
	}

	@Override
	public Filter disjoint(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.DISJOINT, geometry1, geometry2);
	}

	@Override
	public Filter crosses(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.CROSSES, geometry1, geometry2);
	}

	@Override
	public Filter overlaps(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.OVERLAPS, geometry1, geometry2);
	}

	@Override
	public Filter touches(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl(Relation.TOUCHES, geometry1, geometry2);
	}

	static List<Filter> list(Filter... filters) {
		return new ArrayList<Filter>(Arrays.asList(filters));
	}
}
