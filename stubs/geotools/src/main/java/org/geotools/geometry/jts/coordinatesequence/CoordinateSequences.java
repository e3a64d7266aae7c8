/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.geometry.jts.coordinatesequence;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.CoordinateSequence;

public final class CoordinateSequences {
	private CoordinateSequences() {
	}

	/** Whether a closed ring runs counter-clockwise. */
	public static boolean isCCW(CoordinateSequence ring) {
		return Orientation.isCCW(ring);
	}
}
