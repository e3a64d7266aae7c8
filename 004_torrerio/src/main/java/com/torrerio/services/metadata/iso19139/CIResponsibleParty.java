package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A person or organisation responsible for a resource, with its contact information and role (gmd:CI_ResponsibleParty).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "individualName",
    "organisationName",
    "positionName",
    "contactInfo",
    "role"
})
@XmlRootElement(name = "CI_ResponsibleParty")
public class CIResponsibleParty {

    // Output order follows propOrder: name, organisation, position, contact info, role. A renamed
    // field must be renamed there as well.
    @XmlElement(required = true)
    protected IndividualName individualName;

    @XmlElement(required = true)
    protected OrganisationName organisationName;

    @XmlElement(required = true)
    protected PositionName positionName;

    // All five children are marked required, which only affects a generated schema. Null fields
    // are omitted when marshalling.
    @XmlElement(required = true)
    protected ContactInfo contactInfo;

    @XmlElement(required = true)
    protected Role role;

    public IndividualName getIndividualName() {
        return individualName;
    }

    public void setIndividualName(IndividualName value) {
        this.individualName = value;
    }

    public OrganisationName getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(OrganisationName value) {
        this.organisationName = value;
    }

    public PositionName getPositionName() {
        return positionName;
    }

    public void setPositionName(PositionName value) {
        this.positionName = value;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo value) {
        this.contactInfo = value;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role value) {
        this.role = value;
    }
}
