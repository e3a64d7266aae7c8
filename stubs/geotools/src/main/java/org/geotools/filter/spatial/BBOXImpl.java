/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.spatial;

import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.BBOX;
import org.opengis.geometry.BoundingBox;

/** Whether a geometry's envelope meets the box (bounds in the same system as the geometry). */
public class BBOXImpl implements BBOX {
	private final Expression expression;
	private final ReferencedEnvelope bounds;

	public BBOXImpl(Expression expression, BoundingBox bounds) {
		this.expression = expression;
		this.bounds = new ReferencedEnvelope(bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY(),
				bounds.getCoordinateReferenceSystem());
	}

	@Override
	public BoundingBox getBounds() {
		return bounds;
	}

	@Override
	public Expression getExpression1() {
		return expression;
	}

	@Override
	public Expression getExpression2() {
		return new LiteralExpressionImpl(bounds);
	}

	@Override
	public boolean evaluate(Object object) {
		Geometry geometry = GeometryFilterImpl.geometry(expression.evaluate(object));
		// Tests only the geometry's envelope against the box; GeoTools also tests the geometry
		// itself.
		return geometry != null && bounds.intersects(geometry.getEnvelopeInternal());
	}

	@Override
	public String toString() {
		return "[ " + expression + " bbox " + bounds + " ]";
	}
}
