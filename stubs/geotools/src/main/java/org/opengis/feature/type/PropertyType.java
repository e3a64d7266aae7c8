/*
 * Stand-in for the GeoTools (GT 19 era) GeoAPI feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.opengis.feature.type;

import java.util.List;
import java.util.Map;

import org.opengis.filter.Filter;
import org.opengis.util.InternationalString;

public interface PropertyType {
	Name getName();

	Class<?> getBinding();

	PropertyType getSuper();

	boolean isAbstract();

	List<Filter> getRestrictions();

	InternationalString getDescription();

	Map<Object, Object> getUserData();
}
