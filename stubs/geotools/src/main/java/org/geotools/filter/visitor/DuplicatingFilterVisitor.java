/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.visitor;

import java.util.ArrayList;
import java.util.List;

import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.spatial.BBOXImpl;
import org.geotools.filter.spatial.GeometryFilterImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.FilterVisitor;
import org.opengis.filter.Not;
import org.opengis.filter.Or;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.spatial.BBOX;

/**
 * Returns a copy of the visited filter: logic filters are rebuilt from their visited children,
 * the geometry literals and boxes of spatial tests pass through {@link #geometry} and
 * {@link #bounds}; every other filter is kept as it is.
 */
public abstract class DuplicatingFilterVisitor implements FilterVisitor {
	protected final FilterFactory2 filterFactory;

	protected DuplicatingFilterVisitor(FilterFactory2 filterFactory) {
		this.filterFactory = filterFactory;
	}

	protected abstract Geometry geometry(Geometry geometry);

	protected abstract ReferencedEnvelope bounds(ReferencedEnvelope bounds);

	@Override
	public Object visit(Filter filter, Object extraData) {
		if (filter instanceof And || filter instanceof Or) {
			List<Filter> children = new ArrayList<Filter>();
			for (Filter child : ((org.opengis.filter.BinaryLogicOperator) filter).getChildren()) {
				children.add((Filter) child.accept(this, extraData));
			}
			return filter instanceof And ? filterFactory.and(children) : filterFactory.or(children);
		}
		if (filter instanceof Not) {
			return filterFactory.not((Filter) ((Not) filter).getFilter().accept(this, extraData));
		}
		if (filter instanceof BBOX) {
			BBOX bbox = (BBOX) filter;
			ReferencedEnvelope box = new ReferencedEnvelope(bbox.getBounds().getMinX(), bbox.getBounds().getMaxX(),
					bbox.getBounds().getMinY(), bbox.getBounds().getMaxY(), bbox.getBounds().getCoordinateReferenceSystem());
			return new BBOXImpl(bbox.getExpression1(), bounds(box));
		}
		if (filter instanceof GeometryFilterImpl) {
			GeometryFilterImpl spatial = (GeometryFilterImpl) filter;
			return new GeometryFilterImpl(spatial.getRelation(), expression(spatial.getExpression1()),
					expression(spatial.getExpression2()));
		}
		// Returned as is, not copied as GeoTools does, so the result shares these filters with the
		// input.
		return filter;
	}

	private Expression expression(Expression expression) {
		if (expression instanceof Literal && ((Literal) expression).getValue() instanceof Geometry) {
			return new LiteralExpressionImpl(geometry((Geometry) ((Literal) expression).getValue()));
		}
		return expression;
	}
}
