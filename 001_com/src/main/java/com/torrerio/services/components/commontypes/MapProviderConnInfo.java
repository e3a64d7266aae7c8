/*
 * Names one map provider with its type and an untyped config object. Equality and hashing use name
 * and type, plus config when this side holds one.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MapProviderConnInfo {
	public String name;
	public Object config;
	public String type;

	public MapProviderConnInfo() {
	}

	public MapProviderConnInfo(String name, Object config, String type) {
		this.name = name;
		this.type = type;
		this.config = config;
	}

	/**
	 * Copies fields by reference, so config is shared with src; a null src throws
	 * NullPointerException.
	 */
	public MapProviderConnInfo(MapProviderConnInfo src){
		this.name = src.name;
		this.config = src.config;
		this.type = src.type;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}
		return preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object o) {

		return MapProviderConnInfo.class.getSuperclass().equals(Object.class) ? true
				: super.equals(o);
	}

	private boolean equalTo(Object o) {

		MapProviderConnInfo temp = null;
		if (!(o instanceof MapProviderConnInfo)) {
			return false;
		}
		
		temp = (MapProviderConnInfo) o;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.name, temp.name);
		builder.append(this.type, temp.type);
		// When this.config is null, the other object's config is not checked, so only name and
		// type decide.
		if (this.config != null) {
			builder.append(this.config, temp.config);
		}
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1312241653, 1312241655);
		builder.append(this.name);
		builder.append(this.type);
		// A null config adds nothing to the hash, matching the skipped comparison in equalTo.
		if (this.config != null) {
			builder.append(this.config);
		}
		return builder.toHashCode();
	}
}
