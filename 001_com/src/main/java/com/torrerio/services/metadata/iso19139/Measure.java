/*
 * Binds the Measure element in the gco namespace and maps only its uom attribute.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Measure", namespace = "http://www.isotc211.org/2005/gco")
public class Measure {

    /**
     * Required only in the schema; a missing uom comes back as null after unmarshalling.
     */
    @XmlAttribute(required = true)
    protected String uom;



    public String getUom() {
        return uom;
    }



    public void setUom(String uom) {
        this.uom = uom;
    }

}
