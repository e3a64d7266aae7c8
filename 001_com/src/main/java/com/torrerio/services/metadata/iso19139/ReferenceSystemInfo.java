package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Description of the spatial representation in terms of the coordinate system.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_ReferenceSystem"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdReferenceSystem"
})
@XmlRootElement(name = "referenceSystemInfo")
public class ReferenceSystemInfo {

    // The explicit name MD_ReferenceSystem is needed because JAXB would otherwise use the field
    // name mdReferenceSystem as the element name.
    @XmlElement(name = "MD_ReferenceSystem", required = true)
    protected MDReferenceSystem mdReferenceSystem;

    /**
     * 获取mdReferenceSystem属性的值。
     *
     * @return possible object is
     * {@link MDReferenceSystem }
     */
    public MDReferenceSystem getMDReferenceSystem() {
        // Returns null when the reference system element was never set.
        return mdReferenceSystem;
    }

    /**
     * 设置mdReferenceSystem属性的值。
     *
     * @param value allowed object is
     *              {@link MDReferenceSystem }
     */
    public void setMDReferenceSystem(MDReferenceSystem value) {
        this.mdReferenceSystem = value;
    }

}
