package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 聚合数据集名称 (Name of Aggregated DataSet)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "resTitle", "resAltTitle", "resRefDate", "resEd", "isbn", "otherCitDet" })
@XmlRootElement(name = "aggrDSName")
public class AggrDSName implements Serializable {

    // Fixed at 1; changing it makes instances serialized before the change fail to deserialize.
    private static final long serialVersionUID = 1L;

    // Required only in the generated schema; JAXB does not check it when marshalling, so a null
    // title is simply omitted from the XML.
    @XmlElement(required = true)
    protected String resTitle;

    @XmlElement(required = true)
    protected String resAltTitle;

    // Nested element; it is written in full inside aggrDSName, not as a reference.
    @XmlElement(required = true)
    protected ResRefDate resRefDate;

    @XmlElement(required = true)
    protected String resEd;

    // Kept as plain text; no ISBN format or checksum is checked here.
    @XmlElement(required = true)
    protected String isbn;

    @XmlElement(required = true)
    protected String otherCitDet;

    /**
     * 获取resTitle属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getResTitle() {
        // Returns the stored reference; there is no copy or default value, so this is null until
        // set or unmarshalled.
        return this.resTitle;
    }

    /**
     * 设置resTitle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResTitle(String value) {
        // Accepts null and empty strings without validation.
        this.resTitle = value;
    }

    /**
     * 获取resAltTitle属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getResAltTitle() {
        return this.resAltTitle;
    }

    /**
     * 设置resAltTitle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResAltTitle(String value) {
        this.resAltTitle = value;
    }

    /**
     * 获取resRefDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ResRefDate }
     */
    public ResRefDate getResRefDate() {
        return this.resRefDate;
    }

    /**
     * 设置resRefDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ResRefDate }
     */
    public void setResRefDate(ResRefDate value) {
        this.resRefDate = value;
    }

    /**
     * 获取resEd属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getResEd() {
        return this.resEd;
    }

    /**
     * 设置resEd属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResEd(String value) {
        this.resEd = value;
    }

    /**
     * 获取isbn属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getIsbn() {
        return this.isbn;
    }

    /**
     * 设置isbn属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setIsbn(String value) {
        this.isbn = value;
    }

    /**
     * 获取otherCitDet属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getOtherCitDet() {
        return this.otherCitDet;
    }

    /**
     * 设置otherCitDet属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setOtherCitDet(String value) {
        this.otherCitDet = value;
    }

}
