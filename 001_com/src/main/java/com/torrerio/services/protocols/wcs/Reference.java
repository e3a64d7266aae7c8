/*
 * Holds two public strings, href and role, with a copy constructor and field-based equals and
 * hashCode.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Reference {
	public String href;
	public String role;

	public Reference() {
	}

	public Reference(Reference other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}
		href = other.href;
		role = other.role;
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return Reference.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		// The instanceof test gives false for null and for other types but accepts subclasses of
		// Reference.
		Reference rhs = o instanceof Reference ? (Reference)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(href, rhs.href);
		equalsBuilder.append(role, rhs.role);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// With both fields null, each append multiplies the running total by 11149 and adds zero,
		// giving 11147 × 11149 × 11149 wrapped to 32 bits.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11147, 11149);
		hashCodeBuilder.append(href);
		hashCodeBuilder.append(role);

		return hashCodeBuilder.toHashCode();
	}
}
