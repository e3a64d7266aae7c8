/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.referencing.factory;

/** Authority factories here hold no background thread: exit has nothing to stop. */
public final class DeferredAuthorityFactory {
	private DeferredAuthorityFactory() {
	}

	/**
	 * Does nothing here; GeoTools stops the timer thread that disposes of deferred factories.
	 */
	public static void exit() {
	}
}
