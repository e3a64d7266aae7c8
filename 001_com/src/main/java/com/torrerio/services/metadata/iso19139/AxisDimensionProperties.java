package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the axisDimensionProperties element, holding one required MD_Dimension child.
 * Bindings come from the fields, not the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdDimension"
})
@XmlRootElement(name = "axisDimensionProperties")
public class AxisDimensionProperties {

    // The element name MD_Dimension is given explicitly because it differs from the Java field
    // name.
    @XmlElement(name = "MD_Dimension", required = true)
    protected MDDimension mdDimension;

    /**
     * Gets the value of the mdDimension property.
     * 
     * @return
     *     possible object is
     *     {@link MDDimension }
     *     
     */
    public MDDimension getMDDimension() {
        return mdDimension;
    }

    /**
     * Sets the value of the mdDimension property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDDimension }
     *     
     */
    public void setMDDimension(MDDimension value) {
        this.mdDimension = value;
    }

}
