/*
 * Binds an equivalentScale element to a single MD_RepresentativeFraction child, so a map scale is
 * expressed through the fraction object rather than a bare number.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdRepresentativeFraction"
})
@XmlRootElement(name = "equivalentScale")
public class EquivalentScale {
    // Child order is fixed by propOrder, which lists only this element; any other mapped field
    // must also be listed there, or JAXB rejects the class.
    @XmlElement(name = "MD_RepresentativeFraction", required = true)
    protected MDRepresentativeFraction mdRepresentativeFraction;
    /**
     * RepresentativeFraction
     * 
     */
    public MDRepresentativeFraction getMDRepresentativeFraction() {
        return mdRepresentativeFraction;
    }

    /**
     * 设置mdRepresentativeFraction属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDRepresentativeFraction }
     *     
     */
    public void setMDRepresentativeFraction(MDRepresentativeFraction value) {
        this.mdRepresentativeFraction = value;
    }

}
