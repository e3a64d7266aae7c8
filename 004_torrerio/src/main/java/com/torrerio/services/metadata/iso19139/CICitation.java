package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A citation of a resource: its title, date and edition (gmd:CI_Citation).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "title",
    "date",
    "edition"
})
@XmlRootElement(name = "CI_Citation")
public class CICitation {

    // Written as title, date and edition, in the order propOrder gives. Field names must match
    // that list.
    @XmlElement(required = true)
    protected Title title;

    // Date is this package's own class, not java.util.Date, since no import brings that one in.
    @XmlElement(required = true)
    protected Date date;

    @XmlElement(required = true)
    protected Edition edition;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title value) {
        this.title = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

    public Edition getEdition() {
        return edition;
    }

    public void setEdition(Edition value) {
        this.edition = value;
    }
}
