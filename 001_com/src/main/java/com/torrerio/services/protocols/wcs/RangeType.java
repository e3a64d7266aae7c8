/*
 * Holds an identifier, a Definition, two lists of strings for null values and interpolation
 * methods, and a list of AxisType entries. The copy constructor copies the Definition and each
 * axis through their own copy constructors and puts the strings into new lists. As a result,
 * adding or removing list entries on the copy never reaches the original. The equals and hashCode
 * methods use the same five fields, and nested objects are compared through their own equals.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RangeType {
	public String identifier;
	public Definition definition;
	public List<String> nullValueList;
	public List<String> interpolationMethods;
	public List<AxisType> axisList;

	public RangeType() {
	}

	public RangeType(RangeType other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}
		identifier = other.identifier;

		// A null field in the source stays null in the copy rather than becoming an empty object
		// or list.
		if (other.definition != null) {
			definition = new Definition(other.definition);
		}

		if (other.nullValueList != null) {
			nullValueList = new ArrayList<String>();
			for (final String v : other.nullValueList) {
				nullValueList.add(v);
			}
		}

		if (other.interpolationMethods != null) {
			interpolationMethods = new ArrayList<String>();
			for (final String v : other.interpolationMethods) {
				interpolationMethods.add(v);
			}
		}

		if (other.axisList != null) {
			axisList = new ArrayList<AxisType>();
			for (final AxisType v : other.axisList) {
				// Each axis goes through AxisType's copy constructor, so the new list holds
				// separate axis objects in the original order.
				axisList.add(new AxisType(v));
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o == this || equalsSuper(o) && equalsFields(o);
	}

	private boolean equalsSuper(Object o) {
		return RangeType.class.getSuperclass().equals(Object.class) || super.equals(o);
	}

	private boolean equalsFields(Object o) {
		RangeType rhs = o instanceof RangeType ? (RangeType)o : null;
		if (null == rhs) {
			return false;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(identifier, rhs.identifier);
		equalsBuilder.append(definition, rhs.definition);
		equalsBuilder.append(nullValueList, rhs.nullValueList);
		equalsBuilder.append(interpolationMethods, rhs.interpolationMethods);
		equalsBuilder.append(axisList, rhs.axisList);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(12033, 12035);
		hashCodeBuilder.append(identifier);
		hashCodeBuilder.append(definition);
		hashCodeBuilder.append(nullValueList);
		hashCodeBuilder.append(interpolationMethods);
		hashCodeBuilder.append(axisList);

		return hashCodeBuilder.toHashCode();
	}
}
