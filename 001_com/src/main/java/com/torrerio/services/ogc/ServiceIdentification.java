/*
 * A serializable record that identifies a service: title, description, keywords, fees, access
 * constraints, service type and type version, all public and null by default. The copy constructor
 * assigns every field from a non-null source. equals and hashCode are final and built with
 * commons-lang over the same seven fields, so any two instances with equal fields are
 * interchangeable as map keys.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceIdentification implements Serializable {

	private static final long serialVersionUID = 2486083079707132199L;

	/*
	 * Title.
	 */
	public String title = null;

	/*
	 * Description.
	 */
	public String description = null;

	/*
	 * Key words.
	 */
	public List<String> keywords = null;

	/*
	 * Fees.
	 */
	public String fees = null;

	/*
	 * Access constraints.
	 */
	public String accessConstraints = null;

	/**
	 * The type of web service.
	 */
	public String serviceType = null;

	/**
	 * Web service versions.
	 */
	public String serviceTypeVersion = null;

	/**
	 * Constructor.
	 */
	public ServiceIdentification() {

	}

	/**
	 * Copy constructor.
	 */
	public ServiceIdentification(ServiceIdentification src) {
		if (src == null) {
			throw new IllegalArgumentException();
		}
		this.title = src.title;
		this.description = src.description;
		// Only the reference is copied, so the copy and the source share one keywords list, and a
		// change to it through either object shows in both.
		this.keywords = src.keywords;
		this.fees = src.fees;
		this.accessConstraints = src.accessConstraints;
		this.serviceType = src.serviceType;
		this.serviceTypeVersion = src.serviceTypeVersion;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ServiceIdentification)) {
			return false;
		}
		ServiceIdentification otherO = (ServiceIdentification) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.title, otherO.title);
		builder.append(this.description, otherO.description);
		// Lists are compared with List.equals, so equal elements in the same order match, and two
		// null lists also match.
		builder.append(this.keywords, otherO.keywords);
		builder.append(this.fees, otherO.fees);
		builder.append(this.accessConstraints, otherO.accessConstraints);
		builder.append(this.serviceType, otherO.serviceType);
		builder.append(this.serviceTypeVersion, otherO.serviceTypeVersion);
		return builder.isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// The seeds must be odd for commons-lang. The keywords list adds its own hashCode, so
		// changing the list after the object goes into a hash-based collection changes this value.
		HashCodeBuilder builder = new HashCodeBuilder(101, 103);
		builder.append(this.title);
		builder.append(this.description);
		builder.append(this.keywords);
		builder.append(this.fees);
		builder.append(this.accessConstraints);
		builder.append(this.serviceType);
		builder.append(this.serviceTypeVersion);
		return builder.toHashCode();
	}
}
