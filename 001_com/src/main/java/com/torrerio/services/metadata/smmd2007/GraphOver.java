package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 GraphOver 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"bgFileName", "bgFileDesc", "bgFileType"})
@XmlRootElement(name = "graphOver")
public class GraphOver implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // The name, description and type are stored unchecked, so nothing ensures the type agrees with
    // the file name.
    @XmlElement(required = true)
    protected String bgFileName;
    @XmlElement(required = true)
    protected String bgFileDesc;
    @XmlElement(required = true)
    protected String bgFileType;

    /**
     * 获取bgFileName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBgFileName() {
        return bgFileName;
    }

    /**
     * 设置bgFileName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBgFileName(String value) {
        // Stores the reference as given; null omits the element.
        this.bgFileName = value;
    }

    /**
     * 获取bgFileDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBgFileDesc() {
        return bgFileDesc;
    }

    /**
     * 设置bgFileDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBgFileDesc(String value) {
        this.bgFileDesc = value;
    }

    /**
     * 获取bgFileType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBgFileType() {
        return bgFileType;
    }

    /**
     * 设置bgFileType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBgFileType(String value) {
        this.bgFileType = value;
    }

}
