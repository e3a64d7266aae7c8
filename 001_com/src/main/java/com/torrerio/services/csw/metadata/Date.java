package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.CIDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}DateTime"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_Date"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTime",
    "ciDate"
})
@XmlRootElement(name = "date")
public class Date {

    // This element lives in the gco namespace rather than the package default, so the namespace
    // must stay explicit. Held as a raw String, so no date parsing or validation happens here.
    @XmlElement(name = "DateTime", namespace = "http://www.isotc211.org/2005/gco")
    protected String dateTime;
    // Declared before ciDate in propOrder, so DateTime is always written first on marshalling.
    @XmlElement(name = "CI_Date")
    protected CIDate ciDate;

    /**
     * 获取dateTime属性的值。
     * 
     */
    public String getDateTime() {
        // Returns the text exactly as read; null if the element was missing.
        return dateTime;
    }

    /**
     * 设置dateTime属性的值。
     * 
     * @param dateTime
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * 获取ciDate属性的值。
     * 
     * @return
     *     possible object is
     *     {@link CIDate }
     *     
     */
    public CIDate getCIDate() {
        return ciDate;
    }

    /**
     * 设置ciDate属性的值。
     * 
     * @param ciDate
     *     allowed object is
     *     {@link CIDate }
     *     
     */
    public void setCIDate(CIDate ciDate) {
        this.ciDate = ciDate;
    }

}
