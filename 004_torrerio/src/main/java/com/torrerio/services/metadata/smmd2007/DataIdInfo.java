package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Data Identification Information
 * </p>
 * <p>
 * 数据集标识信息
 * 用于唯一标识数据原件
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dataIdent", "serIdent" })
@XmlRootElement(name = "dataIdInfo")
public class DataIdInfo implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Capitalized element name DataIdent matches the root element name declared on DataIdent.
    @XmlElement(name = "DataIdent", required = true)
    protected DataIdent dataIdent;

    // Capitalized element name SerIdent; renaming the field leaves the XML unchanged.
    @XmlElement(name = "SerIdent", required = true)
    protected SerIdent serIdent;

    /**
     * 获取dataIdent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DataIdent }
     */
    public DataIdent getDataIdent() {
        return this.dataIdent;
    }

    /**
     * 设置dataIdent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataIdent }
     */
    public void setDataIdent(DataIdent value) {
        this.dataIdent = value;
    }

    /**
     * 获取serIdent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link SerIdent }
     */
    public SerIdent getSerIdent() {
        return this.serIdent;
    }

    /**
     * 设置serIdent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link SerIdent }
     */
    public void setSerIdent(SerIdent value) {
        this.serIdent = value;
    }

}
