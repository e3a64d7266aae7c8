package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 聚合信息 (Aggregated Information)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "aggrDSName", "assocType" })
@XmlRootElement(name = "aggrInfo")
public class AggrInfo implements Serializable {

    // Fixed at 1 so stored serialized forms stay readable.
    private static final long serialVersionUID = 1L;

    // Child elements are written in the order given by propOrder, so the name always comes before
    // assocType.
    @XmlElement(required = true)
    protected AggrDSName aggrDSName;

    // Free text; the allowed association type codes are not enforced in this class.
    @XmlElement(required = true)
    protected String assocType;

    /**
     * 获取aggrDSName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link AggrDSName }
     */
    public AggrDSName getAggrDSName() {
        return this.aggrDSName;
    }

    /**
     * 设置aggrDSName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link AggrDSName }
     */
    public void setAggrDSName(AggrDSName value) {
        this.aggrDSName = value;
    }

    /**
     * 获取assocType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getAssocType() {
        return this.assocType;
    }

    /**
     * 设置assocType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setAssocType(String value) {
        this.assocType = value;
    }

}
