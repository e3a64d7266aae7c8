package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Feature Catalogue Description
 * </p>
 * <p>
 * 对特征属性和特征类型的描述
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "incWithDS", "catFetTypes", "fetAttDesc" })
@XmlRootElement(name = "FetCatDesc")
public class FetCatDesc implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Primitive int with no range check; unset reads as 0, and any other integer is stored as
    // given.
    protected int incWithDS;

    // Feature types are held in a single string, not in a list.
    @XmlElement(required = true)
    protected String catFetTypes;

    @XmlElement(required = true)
    protected String fetAttDesc;

    /**
     * 获取incWithDS属性的值。
     */
    public int getIncWithDS() {
        return this.incWithDS;
    }

    /**
     * 设置incWithDS属性的值。
     */
    public void setIncWithDS(int value) {
        this.incWithDS = value;
    }

    /**
     * 获取catFetTypes属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getCatFetTypes() {
        return this.catFetTypes;
    }

    /**
     * 设置catFetTypes属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getFetAttDesc() {
        return this.fetAttDesc;
    }

    /**
     * 设置fetAttDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setFetAttDesc(String value) {
        this.fetAttDesc = value;
    }

}
