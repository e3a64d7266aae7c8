/*
 * Binds MD_Resolution with equivalentScale as its only mapped child, so only the scale form of a
 * resolution can be read or written here.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "equivalentScale"
})
@XmlRootElement(name = "MD_Resolution")
public class MDResolution {

    // The only entry in propOrder, so it is the sole element written inside MD_Resolution; when it
    // is null, the child is left out on output.
    @XmlElement(required = true)
    protected EquivalentScale equivalentScale;



    public EquivalentScale getEquivalentScale() {
        return equivalentScale;
    }



    public void setEquivalentScale(EquivalentScale equivalentScale) {
        this.equivalentScale = equivalentScale;
    }

}
