package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 Date 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence minOccurs="0">
 *         &lt;element name="DateTime">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence minOccurs="0">
 *                   &lt;element name="date" type="{http://www.isotc211.org/2005/gco}Date_PropertyType" minOccurs="0"/>
 *                   &lt;element name="Time" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence minOccurs="0">
 *                             &lt;element name="time" type="{http://www.isotc211.org/2005/gco}Time_PropertyType" minOccurs="0"/>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *         &lt;element name="CI_Date" type="{http://www.isotc211.org/2005/gmd}CI_Date_Type" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTime",
    "ciDate"
})
@XmlRootElement(name = "date")
public class Date {

    // With field access, JAXB binds this field directly; the element is written in the gco
    // namespace, so renaming or changing the namespace changes the XML that is produced and
    // accepted. It is plain text, so no date format is checked here.
    @XmlElement(name = "DateTime", namespace = "http://www.isotc211.org/2005/gco")
    protected String dateTime;
    // CI_Date takes the package default namespace, unlike DateTime above; propOrder writes
    // DateTime before CI_Date. Both may be absent, and a null field is simply left out on output.
    @XmlElement(name = "CI_Date")
    protected CIDate ciDate;

    /**
     * 获取dateTime属性的值。
     * 
     */
    public String getDateTime() {
        // Returns the raw text as read; null when DateTime was absent.
        return dateTime;
    }

    /**
     * 设置dateTime属性的值。
     * 
     */
    public void setDateTime(String value) {
        this.dateTime = value;
    }

    /**
     * 获取ciDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.CIDate }
     *     
     */
    public CIDate getCIDate() {
        return ciDate;
    }

    /**
     * 设置ciDate属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.CIDate }
     *     
     */
    public void setCIDate(CIDate value) {
        this.ciDate = value;
    }

}
