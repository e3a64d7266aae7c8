/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature;

import java.util.Map;

import org.opengis.feature.type.Name;
import org.opengis.feature.type.PropertyDescriptor;

public interface Property {
	Name getName();

	Object getValue();

	void setValue(Object value);

	PropertyDescriptor getDescriptor();

	Map<Object, Object> getUserData();
}
