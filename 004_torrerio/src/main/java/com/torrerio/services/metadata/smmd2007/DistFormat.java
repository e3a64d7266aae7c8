package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 发布格式 (Distribution Format)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "formatName", "formatVer" })
@XmlRootElement(name = "distFormat")
public class DistFormat implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String formatName;

    // The version is held as text, so values like 1.0 and 1.00 stay distinct.
    @XmlElement(required = true)
    protected String formatVer;

    /**
     * 获取formatName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getFormatName() {
        return this.formatName;
    }

    /**
     * 设置formatName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getFormatVer() {
        return this.formatVer;
    }

    /**
     * 设置formatVer属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setFormatVer(String value) {
        this.formatVer = value;
    }

}
