/*
 * Stand-in for the GeoTools (GT 19 era) feature model, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.feature.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.util.InternationalString;

/**
 * Types compare by identity here; GeoTools compares their name, binding and other fields.
 */
public class AttributeTypeImpl implements AttributeType {
	private final Name name;
	private final Class<?> binding;
	private final boolean isAbstract;
	private final List<Filter> restrictions;
	private final AttributeType superType;
	private final InternationalString description;
	private final Map<Object, Object> userData = new HashMap<Object, Object>();

	public AttributeTypeImpl(Name name, Class<?> binding, boolean identified, boolean isAbstract, List<Filter> restrictions,
			AttributeType superType, InternationalString description) {
		this.name = name;
		this.binding = binding;
		this.isAbstract = isAbstract;
		this.restrictions = restrictions == null ? Collections.<Filter>emptyList() : restrictions;
		this.superType = superType;
		this.description = description;
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public Class<?> getBinding() {
		return binding;
	}

	@Override
	public AttributeType getSuper() {
		return superType;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

	@Override
	public List<Filter> getRestrictions() {
		return restrictions;
	}

	@Override
	public InternationalString getDescription() {
		return description;
	}

	@Override
	public Map<Object, Object> getUserData() {
		return userData;
	}
}
