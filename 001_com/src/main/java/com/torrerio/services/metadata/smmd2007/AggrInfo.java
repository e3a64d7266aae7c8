package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 AggrInfo 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"aggrDSName", "assocType"})
@XmlRootElement(name = "aggrInfo")
public class AggrInfo implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // Element order on output follows propOrder in the class annotation, so any new field must
    // also be listed there.
    @XmlElement(required = true)
    protected AggrDSName aggrDSName;
    @XmlElement(required = true)
    protected String assocType;

    /**
     * 获取aggrDSName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link AggrDSName }
     *     
     */
    public AggrDSName getAggrDSName() {
        return aggrDSName;
    }

    /**
     * 设置aggrDSName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link AggrDSName }
     *     
     */
    public void setAggrDSName(AggrDSName value) {
        // The nested object is stored by reference, so edits to it later are seen through this
        // object.
        this.aggrDSName = value;
    }

    /**
     * 获取assocType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssocType() {
        return assocType;
    }

    /**
     * 设置assocType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssocType(String value) {
        this.assocType = value;
    }

}
