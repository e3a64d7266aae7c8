/*
 * Binds an MD_LegalConstraints element through JAXB field access. It writes accessConstraints,
 * useConstraints and otherConstraints in the order propOrder fixes, and each field is read or
 * replaced through its own accessor pair.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"accessConstraints", "useConstraints", "otherConstraints"}
)
@XmlRootElement(
    name = "MD_LegalConstraints"
)
public class MDLegalConstraints {
    // required = true affects only a generated schema. Any of these three fields may be null, and
    // a null field is omitted from the marshalled element instead of causing an error.
    @XmlElement(
        required = true
    )
    protected AccessConstraints accessConstraints;
    @XmlElement(
        required = true
    )
    protected UseConstraints useConstraints;
    @XmlElement(
        required = true
    )
    protected OtherConstraints otherConstraints;

    public AccessConstraints getAccessConstraints() {
        return this.accessConstraints;
    }

    public void setAccessConstraints(AccessConstraints value) {
        this.accessConstraints = value;
    }

    public UseConstraints getUseConstraints() {
        return this.useConstraints;
    }

    public void setUseConstraints(UseConstraints value) {
        this.useConstraints = value;
    }

    public OtherConstraints getOtherConstraints() {
        return this.otherConstraints;
    }

    public void setOtherConstraints(OtherConstraints value) {
        this.otherConstraints = value;
    }
}
