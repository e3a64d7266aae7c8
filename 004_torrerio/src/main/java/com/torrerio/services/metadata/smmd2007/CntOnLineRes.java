package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 联机资源 (Online Resource)
 * </p>
 * <p>
 * 唯一描述Online数据的参考标识符。
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "linkage", "orDesc", "orFunct" })
@XmlRootElement(name = "cntOnLineRes")
public class CntOnLineRes implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Held as a plain string; nothing checks that it is a well-formed URL.
    @XmlElement(required = true)
    protected String linkage;

    @XmlElement(required = true)
    protected String orDesc;

    // Free text; no code list is enforced here.
    @XmlElement(required = true)
    protected String orFunct;

    /**
     * 获取linkage属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getLinkage() {
        return this.linkage;
    }

    /**
     * 设置linkage属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setLinkage(String value) {
        this.linkage = value;
    }

    /**
     * 获取orDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getOrDesc() {
        return this.orDesc;
    }

    /**
     * 设置orDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getOrFunct() {
        return this.orFunct;
    }

    /**
     * 设置orFunct属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setOrFunct(String value) {
        this.orFunct = value;
    }

}
