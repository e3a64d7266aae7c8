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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}EX_Extent"/>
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
    "exExtent"
})
@XmlRootElement(name = "extent")
public class Extent {

    // The explicit name maps to EX_Extent. Required is only a schema hint, so an unmarshalled
    // extent may still lack this child.
    @XmlElement(name = "EX_Extent", required = true)
    protected EXExtent exExtent;

    /**
     * 获取exExtent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link EXExtent }
     *     
     */
    public EXExtent getEXExtent() {
        // Null when the EX_Extent element was absent.
        return exExtent;
    }

    /**
     * 设置exExtent属性的值。
     * 
     * @param exExtent
     *     allowed object is
     *     {@link EXExtent }
     *     
     */
    public void setEXExtent(EXExtent exExtent) {
        this.exExtent = exExtent;
    }

}
