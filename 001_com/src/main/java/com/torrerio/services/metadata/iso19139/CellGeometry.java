package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the cellGeometry element, holding one required MD_CellGeometryCode child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdCellGeometryCode"
})
@XmlRootElement(name = "cellGeometry")
public class CellGeometry {

    // The explicit element name is needed because it differs from the Java field name.
    @XmlElement(name = "MD_CellGeometryCode", required = true)
    protected MDCellGeometryCode mdCellGeometryCode;

    /**
     * Gets the value of the mdCellGeometryCode property.
     * 
     * @return
     *     possible object is
     *     {@link MDCellGeometryCode }
     *     
     */
    public MDCellGeometryCode getMDCellGeometryCode() {
        return mdCellGeometryCode;
    }

    /**
     * Sets the value of the mdCellGeometryCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link MDCellGeometryCode }
     *     
     */
    public void setMDCellGeometryCode(MDCellGeometryCode value) {
        this.mdCellGeometryCode = value;
    }

}
