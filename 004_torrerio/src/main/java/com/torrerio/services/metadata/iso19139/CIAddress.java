package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A postal and electronic-mail address (gmd:CI_Address).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deliveryPoint",
    "city",
    "administrativeArea",
    "postalCode",
    "country",
    "electronicMailAddress"
})
@XmlRootElement(name = "CI_Address")
public class CIAddress {

    // Elements are written in propOrder order, from delivery point to e-mail. A renamed field must
    // also be renamed in propOrder, or JAXB rejects the class.
    @XmlElement(required = true)
    protected DeliveryPoint deliveryPoint;

    @XmlElement(required = true)
    protected City city;

    @XmlElement(required = true)
    protected AdministrativeArea administrativeArea;

    @XmlElement(required = true)
    protected PostalCode postalCode;

    @XmlElement(required = true)
    protected Country country;

    // All six children are marked required, which only affects a generated schema. A null field is
    // simply left out of the output.
    @XmlElement(required = true)
    protected ElectronicMailAddress electronicMailAddress;

    public DeliveryPoint getDeliveryPoint() {
        return deliveryPoint;
    }

    // Setters store the given element object as it is, and passing null removes that element from
    // the output.
    public void setDeliveryPoint(DeliveryPoint value) {
        this.deliveryPoint = value;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City value) {
        this.city = value;
    }

    public AdministrativeArea getAdministrativeArea() {
        return administrativeArea;
    }

    public void setAdministrativeArea(AdministrativeArea value) {
        this.administrativeArea = value;
    }

    public PostalCode getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(PostalCode value) {
        this.postalCode = value;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country value) {
        this.country = value;
    }

    public ElectronicMailAddress getElectronicMailAddress() {
        return electronicMailAddress;
    }

    public void setElectronicMailAddress(ElectronicMailAddress value) {
        this.electronicMailAddress = value;
    }
}
