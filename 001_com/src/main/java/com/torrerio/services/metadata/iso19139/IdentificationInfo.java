/*
 * Binds an identificationInfo element to a single MD_DataIdentification child, so the dataset's
 * identification block is read and written as one typed object.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdDataIdentification"
})
@XmlRootElement(name = "identificationInfo")
public class IdentificationInfo {

    // The field holds one MD_DataIdentification, not a list; required is a schema marker only, so
    // null is accepted here and leaves the child out when marshalling.
    @XmlElement(name = "MD_DataIdentification", required = true)
    protected MDDataIdentification mdDataIdentification;

    /**
     * 获取mdDataIdentification属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDDataIdentification }
     *     
     */
    public MDDataIdentification getMDDataIdentification() {
        return mdDataIdentification;
    }

    /**
     * 设置mdDataIdentification属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDDataIdentification }
     *     
     */
    public void setMDDataIdentification(MDDataIdentification value) {
        this.mdDataIdentification = value;
    }

}
