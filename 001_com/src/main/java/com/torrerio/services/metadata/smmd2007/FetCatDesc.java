package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 FetCatDesc 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"incWithDS", "catFetTypes", "fetAttDesc"})
@XmlRootElement(name = "FetCatDesc")
public class FetCatDesc implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // incWithDS is a primitive int with no @XmlElement, so it is always written and defaults to 0
    // when not set; no range is enforced.
    protected int incWithDS;
    @XmlElement(required = true)
    protected String catFetTypes;
    @XmlElement(required = true)
    protected String fetAttDesc;

    /**
     * 获取incWithDS属性的值。
     * 
     */
    public int getIncWithDS() {
        return incWithDS;
    }

    /**
     * 设置incWithDS属性的值。
     * 
     */
    public void setIncWithDS(int value) {
        // Any int is accepted; nothing limits it to particular flag values.
        this.incWithDS = value;
    }

    /**
     * 获取catFetTypes属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCatFetTypes() {
        return catFetTypes;
    }

    /**
     * 设置catFetTypes属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCatFetTypes(String value) {
        this.catFetTypes = value;
    }

    /**
     * 获取fetAttDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFetAttDesc() {
        return fetAttDesc;
    }

    /**
     * 设置fetAttDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFetAttDesc(String value) {
        this.fetAttDesc = value;
    }

}
