package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DsFormat 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"formatName", "formatVer"})
@XmlRootElement(name = "dsFormat")
public class DsFormat implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // Same fields as DistFormat, but written under a dsFormat root; changing one class does not
    // change the other.
    @XmlElement(required = true)
    protected String formatName;
    @XmlElement(required = true)
    protected String formatVer;

    /**
     * 获取formatName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormatName() {
        return formatName;
    }

    /**
     * 设置formatName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormatName(String value) {
        this.formatName = value;
    }

    /**
     * 获取formatVer属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormatVer() {
        return formatVer;
    }

    /**
     * 设置formatVer属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormatVer(String value) {
        this.formatVer = value;
    }

}
