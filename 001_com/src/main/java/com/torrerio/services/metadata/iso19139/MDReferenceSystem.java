/*
 * Maps the MD_ReferenceSystem element, which holds a single referenceSystemIdentifier child; under
 * FIELD access JAXB fills and reads the field directly, not through the accessors.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "referenceSystemIdentifier"
})
@XmlRootElement(name = "MD_ReferenceSystem")
public class MDReferenceSystem {

    // Required in the schema sense only: if the child is missing from the input, the field stays
    // null.
    @XmlElement(required = true)
    protected ReferenceSystemIdentifier referenceSystemIdentifier;



    public ReferenceSystemIdentifier getReferenceSystemIdentifier() {
        return referenceSystemIdentifier;
    }



    public void setReferenceSystemIdentifier(ReferenceSystemIdentifier referenceSystemIdentifier) {
        this.referenceSystemIdentifier = referenceSystemIdentifier;
    }

}
