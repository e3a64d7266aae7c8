/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.geometry.jts;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** A JTS envelope that knows its coordinate reference system. */
public class ReferencedEnvelope extends org.locationtech.jts.geom.Envelope implements org.opengis.geometry.BoundingBox {
	private static final long serialVersionUID = 1L;
	private final CoordinateReferenceSystem crs;

	public ReferencedEnvelope() {
		this((CoordinateReferenceSystem) null);
	}

	public ReferencedEnvelope(CoordinateReferenceSystem crs) {
		super();
		this.crs = crs;
	}

	public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
		super(x1, x2, y1, y2);
		this.crs = crs;
	}

	public ReferencedEnvelope(org.locationtech.jts.geom.Envelope envelope, CoordinateReferenceSystem crs) {
		super(envelope);
		this.crs = crs;
	}

	@Override
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}

	@Override
	public boolean isEmpty() {
		return isNull();
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public double getMinimum(int dimension) {
		switch (dimension) {
		case 0:
			return getMinX();
		case 1:
			return getMinY();
		default:
			throw new IndexOutOfBoundsException(String.valueOf(dimension));
		}
	}

	@Override
	public double getMaximum(int dimension) {
		switch (dimension) {
		case 0:
			return getMaxX();
		case 1:
			return getMaxY();
		default:
			throw new IndexOutOfBoundsException(String.valueOf(dimension));
		}
	}
}
