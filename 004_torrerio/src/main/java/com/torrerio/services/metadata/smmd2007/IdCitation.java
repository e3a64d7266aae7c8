/*
 * Binds an idCitation element made of a resTitle string, a nested ResRefDate element and a resEd
 * string, in that order. The nested object is held by reference, so changes made through
 * getResRefDate() show up in this citation.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "resTitle",
    "resRefDate",
    "resEd"
})
@XmlRootElement(name = "idCitation")
public class IdCitation implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String resTitle;
    // This nested element is named resRefDate and is unmarshalled into its own ResRefDate
    // instance; a null here omits the element on output.
    @XmlElement(required = true)
    protected ResRefDate resRefDate;
    @XmlElement(required = true)
    protected String resEd;

    public String getResTitle() {
        return this.resTitle;
    }

    public void setResTitle(String value) {
        this.resTitle = value;
    }

    public ResRefDate getResRefDate() {
        return this.resRefDate;
    }

    public void setResRefDate(ResRefDate value) {
        this.resRefDate = value;
    }

    public String getResEd() {
        return this.resEd;
    }

    public void setResEd(String value) {
        this.resEd = value;
    }

}
