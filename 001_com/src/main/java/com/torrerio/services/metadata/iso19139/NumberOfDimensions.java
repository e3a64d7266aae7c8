/*
 * Maps the numberOfDimensions element to one gco:Integer child element.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "integer"
})
@XmlRootElement(name = "numberOfDimensions")
public class NumberOfDimensions {

    // Held as a String, so the text passes through as is: this class neither parses it into a
    // number nor range-checks it.
    @XmlElement(name = "Integer", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String integer;



    public String getInteger() {
        return integer;
    }



    public void setInteger(String integer) {
        this.integer = integer;
    }

}
