package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex metadata.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Telephone"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciTelephone"
})
@XmlRootElement(name = "phone")
public class Phone {

    // Required by the schema, yet nothing here enforces it: a Phone without a CI_Telephone will
    // marshal as an empty element.
    @XmlElement(name = "CI_Telephone", required = true)
    protected CITelephone ciTelephone;

    /**
     * 获取ciTelephone属性的值。
     *
     * @return possible object is
     * {@link CITelephone }
     */
    public CITelephone getCITelephone() {
        // Returns the stored reference, so changes to it are visible through this wrapper.
        return ciTelephone;
    }

    /**
     * 设置ciTelephone属性的值。
     *
     * @param value allowed object is
     *              {@link CITelephone }
     */
    public void setCITelephone(CITelephone value) {
        this.ciTelephone = value;
    }

}
