package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Format"/>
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
    "mdFormat"
})
@XmlRootElement(name = "distributionFormat")
public class DistributionFormat {

    // Explicit name binds the MD_Format element. Required is enforced only by schema validation,
    // so callers should still expect a possible null.
    @XmlElement(name = "MD_Format", required = true)
    protected MDFormat mdFormat;

    /**
     * 获取mdFormat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDFormat }
     *     
     */
    public MDFormat getMDFormat() {
        // Returns null if the format element was missing.
        return mdFormat;
    }

    /**
     * 设置mdFormat属性的值。
     * 
     * @param mdFormat
     *     allowed object is
     *     {@link MDFormat }
     *     
     */
    public void setMDFormat(MDFormat mdFormat) {
        this.mdFormat = mdFormat;
    }

}
