/*
 * Holds a ValueType kind, a list of strings and a minimum and maximum double. The copy constructor
 * puts the same strings into a new list and leaves a null list null. The equals and hashCode
 * methods cover the same four fields.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PossibleValues {
	public enum ValueType {AllowedValues, AnyValue, NoValues, ValuesReference};

	public ValueType type;
	public List<String> values;
	public double minValue;
	public double maxValue;

	public PossibleValues() {
	}

	public PossibleValues(
		PossibleValues other) {

		if (other == null) {
			throw new IllegalArgumentException();
		}
		type = other.type;
		if (other.values != null) {
			values = new ArrayList<String>();
			for (final String v : other.values) {
				values.add(v);
			}
		}
		minValue = other.minValue;
		maxValue = other.maxValue;
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return PossibleValues.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		PossibleValues rhs = o instanceof PossibleValues ? (PossibleValues)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(type, rhs.type);
		equalsBuilder.append(values, rhs.values);
		// Doubles are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ;
		// hashCode hashes them the same way.
		equalsBuilder.append(minValue, rhs.minValue);
		equalsBuilder.append(maxValue, rhs.maxValue);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// The hash changes whenever a public field changes, so an instance must not be edited
		// while it is a key in a hash collection.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(12029, 12031);
		hashCodeBuilder.append(type);
		hashCodeBuilder.append(values);
		hashCodeBuilder.append(minValue);
		hashCodeBuilder.append(maxValue);

		return hashCodeBuilder.toHashCode();
	}
}
