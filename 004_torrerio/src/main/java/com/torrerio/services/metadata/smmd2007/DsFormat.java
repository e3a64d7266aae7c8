package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 数据集格式 (DataSet Format)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "formatName", "formatVer" })
@XmlRootElement(name = "dsFormat")
public class DsFormat implements Serializable {

    // Fixed at 1; same field layout as DistFormat, but a separate type with root element dsFormat.
    private static final long serialVersionUID = 1L;

    // Describes the dataset's own format, while DistFormat describes the distributed format.
    @XmlElement(required = true)
    protected String formatName;

    // Version text is written after formatName, as propOrder requires.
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
