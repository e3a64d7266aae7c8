/*
 * Serializable value object holding contact details as public strings: person, organization,
 * position, postal address fields, phone, fax and e-mail. The copy constructor takes over every
 * field. The equals and hashCode methods compare and hash the same twelve fields with commons-lang
 * builders. So two instances with equal field values are equal and hash alike.
 */
package com.torrerio.services.ogc;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ContactInformation implements Serializable {

    private static final long serialVersionUID = 5955441168847992166L;

    public String person;

    public String organization;

    public String position;

    // Address
    public String addressType;

    public String address;

    public String city;

    public String stateOrProvince;

    public String postCode;

    public String country;

    public String voiceTelephone;

    public String facsimileTelephone;

    public String electronicMailAddress;

    public ContactInformation() {

    }

    /**
     * Shallow copy: each String reference is copied, which is enough because strings are
     * immutable. A null source throws IllegalArgumentException rather than failing later with a
     * NullPointerException.
     */
    public ContactInformation(ContactInformation other) {
        super();
        if (other == null) {
            throw new IllegalArgumentException();
        }
        this.person = other.person;
        this.organization = other.organization;
        this.position = other.position;
        this.addressType = other.addressType;
        this.address = other.address;
        this.city = other.city;
        this.stateOrProvince = other.stateOrProvince;
        this.postCode = other.postCode;
        this.country = other.country;
        this.voiceTelephone = other.voiceTelephone;
        this.facsimileTelephone = other.facsimileTelephone;
        this.electronicMailAddress = other.electronicMailAddress;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd and non-zero. It appends the same twelve
        // fields that equalTo compares, so equal instances get equal hash codes.
        HashCodeBuilder builder = new HashCodeBuilder(1189, 1191);
        builder.append(person);
        builder.append(organization);
        builder.append(position);
        builder.append(addressType);
        builder.append(address);
        builder.append(city);
        builder.append(stateOrProvince);
        builder.append(postCode);
        builder.append(country);
        builder.append(voiceTelephone);
        builder.append(facsimileTelephone);
        builder.append(electronicMailAddress);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // && binds tighter than ||, so this reads: the same instance, or both preEqual and equalTo
        // hold.
        return (obj == this) || preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // ContactInformation extends Object directly, so this is always true and the
        // identity-based Object.equals is never consulted. It would only take effect if the class
        // were given another superclass.
        return ContactInformation.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        // instanceof rejects null and admits subclasses, so a subclass instance with equal fields
        // compares equal. EqualsBuilder treats two null fields as equal.
        if (!(obj instanceof ContactInformation)) {
            return false;
        }
        ContactInformation rhs = (ContactInformation) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.person, rhs.person);
        builder.append(this.organization, rhs.organization);
        builder.append(this.position, rhs.position);
        builder.append(this.addressType, rhs.addressType);
        builder.append(this.address, rhs.address);
        builder.append(this.city, rhs.city);
        builder.append(this.stateOrProvince, rhs.stateOrProvince);
        builder.append(this.postCode, rhs.postCode);
        builder.append(this.country, rhs.country);
        builder.append(this.voiceTelephone, rhs.voiceTelephone);
        builder.append(this.facsimileTelephone, rhs.facsimileTelephone);
        builder.append(this.electronicMailAddress, rhs.electronicMailAddress);
        return builder.isEquals();
    }
}
