package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type有提供的 Java 类。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;choice>
 *           &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_GridSpatialRepresentation"/>
 *           &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_VectorSpatialRepresentation"/>
 *         &lt;/choice>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdGridSpatialRepresentation",
    "mdVectorSpatialRepresentation"
})
@XmlRootElement(name = "spatialRepresentationInfo")
public class SpatialRepresentationInfo {

    // The schema allows only one of the two elements, but JAXB does not enforce the choice.
    // Setting both fields marshals both elements in propOrder order, grid first, and the result
    // fails validation against the choice.
    @XmlElement(name = "MD_GridSpatialRepresentation")
    protected MDGridSpatialRepresentation mdGridSpatialRepresentation;
    // Either field may be null after unmarshalling. Callers must test both to find which
    // representation is present.
    @XmlElement(name = "MD_VectorSpatialRepresentation")
    protected MDVectorSpatialRepresentation mdVectorSpatialRepresentation;

    /**
     * 获取mdGridSpatialRepresentation属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDGridSpatialRepresentation }
     *     
     */
    public MDGridSpatialRepresentation getMDGridSpatialRepresentation() {
        // Null when the input held the vector form instead.
        return mdGridSpatialRepresentation;
    }

    /**
     * 设置mdGridSpatialRepresentation属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDGridSpatialRepresentation }
     *     
     */
    public void setMDGridSpatialRepresentation(MDGridSpatialRepresentation value) {
        // This does not clear the vector field. Set it to null to keep the choice exclusive.
        this.mdGridSpatialRepresentation = value;
    }

    /**
     * 获取mdVectorSpatialRepresentation属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDVectorSpatialRepresentation }
     *     
     */
    public MDVectorSpatialRepresentation getMDVectorSpatialRepresentation() {
        // Null when the input held the grid form instead.
        return mdVectorSpatialRepresentation;
    }

    /**
     * 设置mdVectorSpatialRepresentation属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDVectorSpatialRepresentation }
     *     
     */
    public void setMDVectorSpatialRepresentation(MDVectorSpatialRepresentation value) {
        // This does not clear the grid field. Set it to null to keep the choice exclusive.
        this.mdVectorSpatialRepresentation = value;
    }

}
