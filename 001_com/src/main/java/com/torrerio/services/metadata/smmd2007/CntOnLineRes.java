package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 CntOnLineRes 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"linkage", "orDesc", "orFunct"})
@XmlRootElement(name = "cntOnLineRes")
public class CntOnLineRes implements Serializable{

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // Each name in propOrder must match a field name exactly, or JAXB rejects the class when the
    // context is built.
    @XmlElement(required = true)
    protected String linkage;
    @XmlElement(required = true)
    protected String orDesc;
    @XmlElement(required = true)
    protected String orFunct;

    /**
     * 获取linkage属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinkage() {
        return linkage;
    }

    /**
     * 设置linkage属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinkage(String value) {
        // The value is stored as given, with no format check and null allowed.
        this.linkage = value;
    }

    /**
     * 获取orDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrDesc() {
        return orDesc;
    }

    /**
     * 设置orDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrDesc(String value) {
        this.orDesc = value;
    }

    /**
     * 获取orFunct属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrFunct() {
        return orFunct;
    }

    /**
     * 设置orFunct属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrFunct(String value) {
        this.orFunct = value;
    }

}
