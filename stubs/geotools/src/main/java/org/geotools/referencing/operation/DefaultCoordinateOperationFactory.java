/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.referencing.operation;

import java.util.logging.Logger;

public final class DefaultCoordinateOperationFactory {
	public static final Logger LOGGER = Logger.getLogger("org.geotools.referencing.operation");

	private DefaultCoordinateOperationFactory() {
	}
}
