/*
 * Holds an identifier, a BoundingBox, a format string, a store flag and an integer width and
 * height. The copy constructor copies the box through its copy constructor and copies the other
 * fields by value. The equals and hashCode methods cover all six fields.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WCSParameter {
	public String identifier;
	public BoundingBox boundingBox;
	public String format;
	//boolean, default false
	public boolean store;
	public int width;
	public int height;

	public WCSParameter() {
	}

	public WCSParameter(WCSParameter other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}
		identifier = other.identifier;
		if (other.boundingBox != null) {
			boundingBox = new BoundingBox(other.boundingBox);
		}
		format = other.format;
		store = other.store;
		width = other.width;
		height = other.height;
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return WCSParameter.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		WCSParameter rhs = o instanceof WCSParameter ? (WCSParameter)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(identifier, rhs.identifier);
		equalsBuilder.append(boundingBox, rhs.boundingBox);
		equalsBuilder.append(format, rhs.format);
		equalsBuilder.append(store, rhs.store);
		// Width and height are compared as plain ints, so zero or negative sizes are treated like
		// any other value.
		equalsBuilder.append(width, rhs.width);
		equalsBuilder.append(height, rhs.height);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11157, 11159);
		hashCodeBuilder.append(identifier);
		hashCodeBuilder.append(boundingBox);
		hashCodeBuilder.append(format);
		// A boolean adds 0 to the running total when true and 1 when false, after the total is
		// multiplied by 11159.
		hashCodeBuilder.append(store);
		hashCodeBuilder.append(width);
		hashCodeBuilder.append(height);

		return hashCodeBuilder.toHashCode();
	}
}
