/*
 * Binds a resRefDate element holding refDate and refDateType strings in that order; IdCitation
 * holds one as its resRefDate field.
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
    "refDate",
    "refDateType"
})
@XmlRootElement(name = "resRefDate")
public class ResRefDate implements Serializable {

    private static final long serialVersionUID = 1L;

    // refDate is plain text, so no date parsing or format check happens here, and any string,
    // including an empty one, round-trips unchanged.
    @XmlElement(required = true)
    protected String refDate;
    @XmlElement(required = true)
    protected String refDateType;

    public String getRefDate() {
        return this.refDate;
    }

    public void setRefDate(String value) {
        this.refDate = value;
    }

    public String getRefDateType() {
        return this.refDateType;
    }

    public void setRefDateType(String value) {
        this.refDateType = value;
    }

}
