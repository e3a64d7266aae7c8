/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.util;

/** Weak references here are cleared by the collector alone: no cleaner thread runs, exit stops nothing. */
public final class WeakCollectionCleaner {
	public static final WeakCollectionCleaner DEFAULT = new WeakCollectionCleaner();

	private WeakCollectionCleaner() {
	}

	public void exit() {
	}
}
