/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.spatial;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.BinarySpatialOperator;

/** A spatial relation (intersects, within ...) between two geometry expressions, tested by JTS. */
public class GeometryFilterImpl implements BinarySpatialOperator {
	public enum Relation {
		INTERSECTS, WITHIN, CONTAINS, DISJOINT, CROSSES, OVERLAPS, TOUCHES, EQUALS
	}

	private static final GeometryFactory FACTORY = new GeometryFactory();
	private final Relation relation;
	private final Expression expression1;
	private final Expression expression2;

	public GeometryFilterImpl(Relation relation, Expression expression1, Expression expression2) {
		this.relation = relation;
		this.expression1 = expression1;
		this.expression2 = expression2;
	}

	@Override
	public Expression getExpression1() {
		return expression1;
	}

	@Override
	public Expression getExpression2() {
		return expression2;
	}

	public Relation getRelation() {
		return relation;
	}

	static Geometry geometry(Object value) {
		if (value instanceof Geometry) {
			return (Geometry) value;
		}
		if (value instanceof Envelope) {
			return FACTORY.toGeometry((Envelope) value);
		}
		return null;
	}

	@Override
	public boolean evaluate(Object object) {
		Geometry a = geometry(expression1.evaluate(object));
		Geometry b = geometry(expression2.evaluate(object));
		if (a == null || b == null) {
			return false;
		}
		switch (relation) {
		case INTERSECTS:
			return a.intersects(b);
		case WITHIN:
			return a.within(b);
		case CONTAINS:
			return a.contains(b);
		case DISJOINT:
			return a.disjoint(b);
		case CROSSES:
			return a.crosses(b);
		case OVERLAPS:
			return a.overlaps(b);
		case TOUCHES:
			return a.touches(b);
		default:
			return a.equalsTopo(b);
		}
	}

	@Override
	public String toString() {
		return "[ " + expression1 + " " + relation.name().toLowerCase() + " " + expression2 + " ]";
	}
}
