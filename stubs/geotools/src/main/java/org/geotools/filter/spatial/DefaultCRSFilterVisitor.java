/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.spatial;

import org.geotools.filter.visitor.DuplicatingFilterVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Copies a filter, giving the geometry literals and boxes that name no coordinate reference system
 * the default one (a geometry's system is its JTS user data).
 */
public class DefaultCRSFilterVisitor extends DuplicatingFilterVisitor {
	private final CoordinateReferenceSystem defaultCrs;

	public DefaultCRSFilterVisitor(FilterFactory2 filterFactory, CoordinateReferenceSystem defaultCrs) {
		super(filterFactory);
		this.defaultCrs = defaultCrs;
	}

	@Override
	protected Geometry geometry(Geometry geometry) {
		if (geometry.getUserData() instanceof CoordinateReferenceSystem || defaultCrs == null) {
			return geometry;
		}
		Geometry copy = geometry.copy();
		copy.setUserData(defaultCrs);
		return copy;
	}

	@Override
	protected ReferencedEnvelope bounds(ReferencedEnvelope bounds) {
		return bounds.getCoordinateReferenceSystem() != null ? bounds : new ReferencedEnvelope(bounds, defaultCrs);
	}
}
