package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Measure的 Java 类。
 * 
 * <p>包含一个必需的 uom 属性。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Measure", namespace = "http://www.isotc211.org/2005/gco")
public class Measure {

    /**
     * Required attribute. A null uom is left out on output instead of raising an error, so set it
     * for valid gco:Measure output.
     */
    @XmlAttribute(required = true)
    protected String uom;

    /**
     * 获取uom属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUom() {
        return uom;
    }

    /**
     * 设置uom属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUom(String value) {
        this.uom = value;
    }

}
