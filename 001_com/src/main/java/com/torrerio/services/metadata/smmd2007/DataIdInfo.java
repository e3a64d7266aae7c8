package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DataIdInfo 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dataIdent", "serIdent"})
@XmlRootElement(name = "dataIdInfo")
public class DataIdInfo implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // The element names DataIdent and SerIdent are capitalized, while propOrder lists the
    // lowercase field names.
    @XmlElement(name = "DataIdent", required = true)
    protected DataIdent dataIdent;
    @XmlElement(name = "SerIdent", required = true)
    protected SerIdent serIdent;

    /**
     * 获取dataIdent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DataIdent }
     *     
     */
    public DataIdent getDataIdent() {
        return dataIdent;
    }

    /**
     * 设置dataIdent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataIdent }
     *     
     */
    public void setDataIdent(DataIdent value) {
        // The object is stored by reference, not copied.
        this.dataIdent = value;
    }

    /**
     * 获取serIdent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link SerIdent }
     *     
     */
    public SerIdent getSerIdent() {
        return serIdent;
    }

    /**
     * 设置serIdent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link SerIdent }
     *     
     */
    public void setSerIdent(SerIdent value) {
        this.serIdent = value;
    }

}
