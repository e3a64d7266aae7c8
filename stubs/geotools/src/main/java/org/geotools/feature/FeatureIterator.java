/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature;

import java.io.Closeable;
import java.util.NoSuchElementException;

import org.opengis.feature.Feature;

public interface FeatureIterator<F extends Feature> extends Closeable {
	boolean hasNext();

	F next() throws NoSuchElementException;

	@Override
	void close();
}
