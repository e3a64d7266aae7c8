package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 AggrDSName 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"resTitle", "resAltTitle", "resRefDate", "resEd", "isbn", "otherCitDet"})
@XmlRootElement(name = "aggrDSName")
public class AggrDSName implements Serializable {

	// The serialized form depends on the field names and types below; changing either without
	// changing this value breaks reading of previously serialized objects.
	private static final long serialVersionUID = 1L;
    // With field access, JAXB binds each field to the element of the same name, so renaming a
    // field renames the XML element unless a name is given here.
    @XmlElement(required = true)
    protected String resTitle;
    @XmlElement(required = true)
    protected String resAltTitle;
    @XmlElement(required = true)
    protected ResRefDate resRefDate;
    @XmlElement(required = true)
    protected String resEd;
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
     *     
     */
    public String getResTitle() {
        // Returns the field itself, so the caller shares the same String reference.
        return resTitle;
    }

    /**
     * 设置resTitle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResTitle(String value) {
        this.resTitle = value;
    }

    /**
     * 获取resAltTitle属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResAltTitle() {
        return resAltTitle;
    }

    /**
     * 设置resAltTitle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public ResRefDate getResRefDate() {
        return resRefDate;
    }

    /**
     * 设置resRefDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ResRefDate }
     *     
     */
    public void setResRefDate(ResRefDate value) {
        // The ResRefDate object is stored by reference, not copied, so later changes to it show up
        // in this object.
        this.resRefDate = value;
    }

    /**
     * 获取resEd属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResEd() {
        return resEd;
    }

    /**
     * 设置resEd属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getIsbn() {
        return isbn;
    }

    /**
     * 设置isbn属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getOtherCitDet() {
        return otherCitDet;
    }

    /**
     * 设置otherCitDet属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherCitDet(String value) {
        this.otherCitDet = value;
    }

}
