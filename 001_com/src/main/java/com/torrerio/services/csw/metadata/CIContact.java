package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Address;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element CI_Contact: the phone, address and online resource of a responsible party.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"phone", "address", "onlineResource"})
@XmlRootElement(name = "CI_Contact")
public class CIContact {

    // Fields are bound directly (FIELD access), so a field's name is its element name. propOrder
    // fixes the output order as phone, address, onlineResource.
    protected Phone phone;
    protected Address address;
    protected OnlineResource onlineResource;

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone value) {
        this.phone = value;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address value) {
        this.address = value;
    }

    public OnlineResource getOnlineResource() {
        return onlineResource;
    }

    public void setOnlineResource(OnlineResource value) {
        this.onlineResource = value;
    }

}
