/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.util;

public interface ProgressListener {
	void progress(float percent);

	boolean isCanceled();
}
