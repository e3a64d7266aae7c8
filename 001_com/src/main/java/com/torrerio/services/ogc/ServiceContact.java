/*
 * A serializable holder for a service contact's name, position, phone, fax and address fields, all
 * public and null by default. The copy constructor copies each field reference from a non-null
 * source. equals and hashCode are built with commons-lang builders over the same ten fields and
 * are final, so subclasses cannot change them. Because equals tests with instanceof, an instance
 * of a subclass can compare equal to a plain ServiceContact that has the same field values.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ServiceContact implements Serializable {

	private static final long serialVersionUID = -446175204531486746L;

	public String individualName = null;

	public String positionName = null;

	public String phoneNumber = null;

	public String faxNumber = null;

	public String deliveryPoint = null;

	public String addressCity = null;

	public String addressAdministrativeArea = null;

	public String addressPostalCode = null;

	public String addressCountry = null;

	public String addressElectronicMailAddress = null;

	public ServiceContact() {
	}

	public ServiceContact(ServiceContact src) {
		if (src == null) {
			throw new IllegalArgumentException();
		}
		this.individualName = src.individualName;
		this.positionName = src.positionName;
		this.phoneNumber = src.phoneNumber;
		this.faxNumber = src.faxNumber;
		this.deliveryPoint = src.deliveryPoint;
		this.addressCity = src.addressCity;
		this.addressAdministrativeArea = src.addressAdministrativeArea;
		this.addressPostalCode = src.addressPostalCode;
		this.addressCountry = src.addressCountry;
		this.addressElectronicMailAddress = src.addressElectronicMailAddress;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Also returns false for null, so the null check above only returns early.
		if (!(obj instanceof ServiceContact)) {
			return false;
		}
		ServiceContact otherO = (ServiceContact) obj;
		// String fields are compared with String.equals, and two null fields count as equal.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.individualName, otherO.individualName);
		builder.append(this.positionName, otherO.positionName);
		builder.append(this.faxNumber, otherO.faxNumber);
		builder.append(this.deliveryPoint, otherO.deliveryPoint);
		builder.append(this.addressCity, otherO.addressCity);
		builder.append(this.addressAdministrativeArea,
				otherO.addressAdministrativeArea);
		builder.append(this.addressPostalCode, otherO.addressPostalCode);
		builder.append(this.addressAdministrativeArea,
				otherO.addressAdministrativeArea);
		builder.append(this.addressCountry, otherO.addressCountry);
		builder.append(this.addressElectronicMailAddress,
				otherO.addressElectronicMailAddress);
		builder.append(this.phoneNumber, otherO.phoneNumber);
		return builder.isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// commons-lang requires both seeds to be odd. Null fields add a fixed contribution instead
		// of failing.
		HashCodeBuilder builder = new HashCodeBuilder(101, 103);
		builder.append(this.individualName);
		builder.append(this.positionName);
		builder.append(this.faxNumber);
		builder.append(this.deliveryPoint);
		builder.append(this.addressCity);
		builder.append(this.addressAdministrativeArea);
		builder.append(this.addressPostalCode);
		builder.append(this.addressCountry);
		builder.append(this.addressElectronicMailAddress);
		builder.append(this.phoneNumber);
		return builder.toHashCode();
	}

}
