/*
 * A serializable record of the organisation or person providing a service, its site and an
 * optional contact. The copy constructor gives the copy its own ServiceContact. equals and
 * hashCode cover the same three fields and are final, and the contact is compared through
 * ServiceContact's own equals and hashCode.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceProvider implements Serializable {

	private static final long serialVersionUID = 1548079816601008367L;

	/* Organization or individual name. */
	public String providerName = null;

	/* Address site. */
	public String providerSite = null;

	public ServiceContact serviceContact = null;

	/**
	 * Constructor.
	 */
	public ServiceProvider() {

	}

	/**
	 * Copy constructor.
	 */
	public ServiceProvider(ServiceProvider src) {
		if (src == null) {
			throw new IllegalArgumentException();
		}
		this.providerName = src.providerName;
		this.providerSite = src.providerSite;

		// A null source contact leaves the field null; otherwise the copy gets its own contact, so
		// changes to it do not reach the source.
		if (src.serviceContact != null) {
			this.serviceContact = new ServiceContact(src.serviceContact);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ServiceProvider)) {
			return false;
		}
		ServiceProvider otherO = (ServiceProvider) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.providerName, otherO.providerName);
		builder.append(this.providerSite, otherO.providerSite);
		// Delegates to ServiceContact.equals, which compares the contact's fields, so two
		// separately built contacts with the same values count as equal.
		builder.append(this.serviceContact, otherO.serviceContact);
		return builder.isEquals();

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(101, 103);
		builder.append(this.providerName);
		builder.append(this.providerSite);
		builder.append(this.serviceContact);
		return builder.toHashCode();

	}
}
