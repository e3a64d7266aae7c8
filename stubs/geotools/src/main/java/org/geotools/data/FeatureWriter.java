/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.Closeable;
import java.io.IOException;

import org.opengis.feature.Feature;
import org.opengis.feature.type.FeatureType;

public interface FeatureWriter<T extends FeatureType, F extends Feature> extends Closeable {
	T getFeatureType();

	F next() throws IOException;

	void remove() throws IOException;

	void write() throws IOException;

	boolean hasNext() throws IOException;
}
