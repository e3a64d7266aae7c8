/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** Clips geometries to a rectangle, by JTS intersection. */
public class GeometryClipper {
	private final Envelope bounds;

	public GeometryClipper(Envelope bounds) {
		this.bounds = bounds;
	}

	public Envelope getBounds() {
		return bounds;
	}

	/** The part of the geometry within the bounds; null when nothing is left or JTS fails. */
	public Geometry clipSafe(Geometry geometry, boolean ensureValid, double scale) {
		// The scale argument is ignored here; GeoTools retries a failed clip at that precision.
		try {
			if (geometry == null || !bounds.intersects(geometry.getEnvelopeInternal())) {
				return null;
			}
			if (bounds.contains(geometry.getEnvelopeInternal())) {
				return geometry;
			}
			Geometry source = ensureValid && !geometry.isValid() ? geometry.buffer(0) : geometry;
			Geometry clipped = source.intersection(geometry.getFactory().toGeometry(bounds));
			return clipped.isEmpty() ? null : clipped;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
