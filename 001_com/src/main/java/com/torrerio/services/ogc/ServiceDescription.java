/*
 * A serializable description of a service: its name, title, abstract, keywords, online resource,
 * contact information, fees and access constraints. The default constructor starts with an empty
 * ContactInformation. The copy constructor gives the copy its own keywords array and its own
 * ContactInformation. equals and hashCode cover the same eight fields, and arrays are compared
 * element by element by the commons-lang builders.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceDescription implements Serializable {
	private static final long serialVersionUID = -7611503576528716947L;
	public String name;
	public String title;
	public String serviceAbstract;
	public String[] keywords;
	public String onlineResource;
	public ContactInformation contactInformation;
	public String fees;
	public String accessConstraints;

	public ServiceDescription() {
		this.contactInformation = new ContactInformation();
	}

	/**
	 * This constructor does not call the default one, so a source with null contactInformation
	 * produces a copy whose contactInformation is null rather than empty.
	 */
	public ServiceDescription(ServiceDescription srcDescription) {
		if (srcDescription == null) {
			throw new IllegalArgumentException();
		}
		this.name = srcDescription.name;
		this.title = srcDescription.title;
		this.serviceAbstract = srcDescription.serviceAbstract;
		if (srcDescription.keywords != null) {
			// The copy gets a new array of the same length; elements are shared String references,
			// and null elements stay null.
			this.keywords = new String[srcDescription.keywords.length];
			for (int i = 0; i < this.keywords.length; i++) {
				if (srcDescription.keywords[i] != null) {
					this.keywords[i] = srcDescription.keywords[i];
				}
			}
		}
		this.onlineResource = srcDescription.onlineResource;
		if (srcDescription.contactInformation != null) {
			// Copied through ContactInformation's own copy constructor, so changes to the copy's
			// contact do not reach the source.
			this.contactInformation = new ContactInformation(
					srcDescription.contactInformation);
		}
		this.fees = srcDescription.fees;
		this.accessConstraints = srcDescription.accessConstraints;

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1185, 1187);
		builder.append(this.name);
		builder.append(this.title);
		builder.append(this.serviceAbstract);
		builder.append(this.keywords);
		builder.append(this.onlineResource);
		builder.append(this.contactInformation);
		builder.append(this.fees);
		builder.append(this.accessConstraints);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Identity returns true at once; otherwise the instanceof and field checks in equalTo
		// decide.
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj) {
		// The direct superclass is Object, so this returns true and Object.equals, which tests
		// identity, is never consulted.
		return ServiceDescription.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof ServiceDescription)) {
			return false;
		}
		final ServiceDescription otherO = (ServiceDescription) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.name, otherO.name);
		builder.append(this.title, otherO.title);
		builder.append(this.serviceAbstract, otherO.serviceAbstract);
		// For arrays, EqualsBuilder compares lengths and then each element, so two distinct arrays
		// with equal contents match.
		builder.append(this.keywords, otherO.keywords);
		builder.append(this.onlineResource, otherO.onlineResource);
		builder.append(this.contactInformation, otherO.contactInformation);
		builder.append(this.fees, otherO.fees);
		builder.append(this.accessConstraints, otherO.accessConstraints);
		return builder.isEquals();
	}
}
