package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A date of a cited resource and what the date stands for (gmd:CI_Date).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "date",
    "dateType"
})
@XmlRootElement(name = "CI_Date")
public class CIDate {

    // Date here is this package's class, not java.util.Date, as nothing imports the latter.
    @XmlElement(required = true)
    protected Date date;

    // Written after the date, as propOrder lists it second.
    @XmlElement(required = true)
    protected DateType dateType;

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType value) {
        this.dateType = value;
    }
}
