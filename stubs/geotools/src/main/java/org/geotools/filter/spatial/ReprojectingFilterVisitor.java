/*
 * Stand-in for GeoTools (GT 19 era) filters, which no reachable registry serves. Written from the
 * server's callers: filters and expressions evaluate for real on features, maps and JTS geometries.
 */
package org.geotools.filter.spatial;

import org.geotools.filter.visitor.DuplicatingFilterVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.type.FeatureType;
import org.opengis.filter.FilterFactory2;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Copies a filter, transforming the geometry literals and boxes of its spatial tests from their own
 * coordinate reference system into the one of the feature type's geometry (through proj4j).
 */
public class ReprojectingFilterVisitor extends DuplicatingFilterVisitor {
	private final FeatureType featureType;

	public ReprojectingFilterVisitor(FilterFactory2 filterFactory, FeatureType featureType) {
		super(filterFactory);
		this.featureType = featureType;
	}

	private MathTransform transform(CoordinateReferenceSystem source) {
		CoordinateReferenceSystem target = featureType.getCoordinateReferenceSystem();
		if (source == null || target == null || source == target) {
			return null;
		}
		try {
			MathTransform transform = CRS.findMathTransform(source, target, true);
			return transform.isIdentity() ? null : transform;
		} catch (FactoryException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	@Override
	protected Geometry geometry(Geometry geometry) {
		Object crs = geometry.getUserData();
		final MathTransform transform = crs instanceof CoordinateReferenceSystem ? transform((CoordinateReferenceSystem) crs) : null;
		if (transform == null) {
			return geometry;
		}
		Geometry copy = geometry.copy();
		copy.apply(new CoordinateSequenceFilter() {
			@Override
			public void filter(CoordinateSequence sequence, int i) {
				double[] point = { sequence.getX(i), sequence.getY(i) };
				try {
					transform.transform(point, 0, point, 0, 1);
				} catch (TransformException e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
				sequence.setOrdinate(i, 0, point[0]);
				sequence.setOrdinate(i, 1, point[1]);
			}

			@Override
			public boolean isDone() {
				return false;
			}

			@Override
			public boolean isGeometryChanged() {
				return true;
			}
		});
		copy.setUserData(featureType.getCoordinateReferenceSystem());
		return copy;
	}

	@Override
	protected ReferencedEnvelope bounds(ReferencedEnvelope bounds) {
		MathTransform transform = transform(bounds.getCoordinateReferenceSystem());
		if (transform == null) {
			return bounds;
		}
		// Only the four corners are transformed; GeoTools also samples points along the edges.
		double[] corners = { bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxX(),
				bounds.getMaxY(), bounds.getMinX(), bounds.getMaxY() };
		try {
			transform.transform(corners, 0, corners, 0, 4);
		} catch (TransformException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		ReferencedEnvelope result = new ReferencedEnvelope(featureType.getCoordinateReferenceSystem());
		for (int i = 0; i < corners.length; i += 2) {
			result.expandToInclude(corners[i], corners[i + 1]);
		}
		return result;
	}
}
