package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 联系地址 (Contact Address Information)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "delPoint", "city", "adminArea", "postCode", "country", "eMailAdd" })
@XmlRootElement(name = "cntAddress")
public class CntAddress implements Serializable {

    // Fixed at 1 so previously serialized addresses still deserialize.
    private static final long serialVersionUID = 1L;

    // The order of propOrder fixes the XML element order; reordering fields in the class does not
    // change it.
    @XmlElement(required = true)
    protected String delPoint;

    @XmlElement(required = true)
    protected String city;

    @XmlElement(required = true)
    protected String adminArea;

    @XmlElement(required = true)
    protected String postCode;

    @XmlElement(required = true)
    protected String country;

    // Field access maps this to the element eMailAdd by field name; the getter and setter names do
    // not affect the XML.
    @XmlElement(required = true)
    protected String eMailAdd;

    /**
     * 获取delPoint属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDelPoint() {
        return this.delPoint;
    }

    /**
     * 设置delPoint属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDelPoint(String value) {
        this.delPoint = value;
    }

    /**
     * 获取city属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getCity() {
        return this.city;
    }

    /**
     * 设置city属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * 获取adminArea属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getAdminArea() {
        return this.adminArea;
    }

    /**
     * 设置adminArea属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setAdminArea(String value) {
        this.adminArea = value;
    }

    /**
     * 获取postCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getPostCode() {
        return this.postCode;
    }

    /**
     * 设置postCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setPostCode(String value) {
        this.postCode = value;
    }

    /**
     * 获取country属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * 设置country属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * 获取eMailAdd属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getEMailAdd() {
        // The getter uses EMail; because access is by field, renaming the getter leaves the XML
        // unchanged.
        return this.eMailAdd;
    }

    /**
     * 设置eMailAdd属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setEMailAdd(String value) {
        this.eMailAdd = value;
    }

}
