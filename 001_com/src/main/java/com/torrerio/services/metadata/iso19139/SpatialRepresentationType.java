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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_SpatialRepresentationTypeCode"/>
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
    "mdSpatialRepresentationTypeCode"
})
@XmlRootElement(name = "spatialRepresentationType")
public class SpatialRepresentationType {

    // Must be non-null before marshalling. The required flag only affects the generated schema,
    // and a null field silently drops the MD_SpatialRepresentationTypeCode element.
    @XmlElement(name = "MD_SpatialRepresentationTypeCode", required = true)
    protected MDSpatialRepresentationTypeCode mdSpatialRepresentationTypeCode;

    /**
     * 获取mdSpatialRepresentationTypeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDSpatialRepresentationTypeCode }
     *     
     */
    public MDSpatialRepresentationTypeCode getMDSpatialRepresentationTypeCode() {
        // May be null if the source XML omitted the code element, because unmarshalling does not
        // check it.
        return mdSpatialRepresentationTypeCode;
    }

    /**
     * 设置mdSpatialRepresentationTypeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDSpatialRepresentationTypeCode }
     *     
     */
    public void setMDSpatialRepresentationTypeCode(MDSpatialRepresentationTypeCode value) {
        this.mdSpatialRepresentationTypeCode = value;
    }

}
