/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.referencing.factory;

import java.util.logging.Logger;

public final class PropertyAuthorityFactory {
	public static final Logger LOGGER = Logger.getLogger("org.geotools.referencing.factory");

	private PropertyAuthorityFactory() {
	}
}
