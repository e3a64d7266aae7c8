/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.Feature;

public interface SimpleFeature extends Feature {
	String getID();

	@Override
	SimpleFeatureType getType();

	SimpleFeatureType getFeatureType();

	List<Object> getAttributes();

	void setAttributes(List<Object> values);

	Object getAttribute(String name);

	Object getAttribute(int index);

	void setAttribute(String name, Object value);

	void setAttribute(int index, Object value);

	int getAttributeCount();

	Object getDefaultGeometry();

	void setDefaultGeometry(Object geometry);
}
