/*
 * Binds a phone element that holds one CI_Telephone child, with a getter and setter over that
 * single field.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciTelephone"})
@XmlRootElement(name = "phone")
public class Phone {

    // Without the name attribute, JAXB would write the field name ciTelephone as the element name.
    @XmlElement(name = "CI_Telephone", required = true)
    protected CITelephone ciTelephone;

    public CITelephone getCITelephone() {
        return ciTelephone;
    }

    public void setCITelephone(CITelephone value) {
        this.ciTelephone = value;
    }

}
