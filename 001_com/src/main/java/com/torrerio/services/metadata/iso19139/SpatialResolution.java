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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Resolution"/>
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
    "mdResolution"
})
@XmlRootElement(name = "spatialResolution")
public class SpatialResolution {

    // Must be non-null before marshalling. JAXB leaves out a null element instead of rejecting it,
    // so the output would not satisfy the schema's required MD_Resolution.
    @XmlElement(name = "MD_Resolution", required = true)
    protected MDResolution mdResolution;

    /**
     * 获取mdResolution属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDResolution }
     *     
     */
    public MDResolution getMDResolution() {
        // May be null when the MD_Resolution element was missing from the input.
        return mdResolution;
    }

    /**
     * 设置mdResolution属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDResolution }
     *     
     */
    public void setMDResolution(MDResolution value) {
        this.mdResolution = value;
    }

}
