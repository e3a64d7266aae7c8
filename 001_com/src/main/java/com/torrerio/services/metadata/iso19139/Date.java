package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the date element. This class's name hides java.util.Date inside this package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTime",
    "ciDate"
})
@XmlRootElement(name = "date")
public class Date {

    // DateTime lives in the gco namespace, not the class's own, and is kept as a raw string with
    // no parsing. It is optional, unlike most fields here.
    @XmlElement(name = "DateTime", namespace = "http://www.isotc211.org/2005/gco")
    protected String dateTime;
    // CI_Date is optional too; a null field is left out on output.
    @XmlElement(name = "CI_Date")
    protected CIDate ciDate;

    /**
     * Gets the value of the dateTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * Sets the value of the dateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDateTime(String value) {
        this.dateTime = value;
    }

    /**
     * Gets the value of the ciDate property.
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
     * Sets the value of the ciDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link CIDate }
     *     
     */
    public void setCIDate(CIDate value) {
        this.ciDate = value;
    }

}
