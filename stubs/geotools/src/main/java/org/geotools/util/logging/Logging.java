/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.util.logging;

import java.util.logging.Logger;

public final class Logging {
	private Logging() {
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
