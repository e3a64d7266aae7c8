/*
 * Wraps the MD_RepresentativeFraction element around one denominator child, the form in which a
 * scale such as 1:50000 appears, with 50000 in the denominator.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "denominator"
})
@XmlRootElement(name = "MD_RepresentativeFraction")
public class MDRepresentativeFraction {

    // Stays null after unmarshalling when the denominator element is absent, because required is
    // not enforced unless schema validation is switched on.
    @XmlElement(required = true)
    protected Denominator denominator;



    public Denominator getDenominator() {
        return denominator;
    }



    public void setDenominator(Denominator denominator) {
        this.denominator = denominator;
    }

}
