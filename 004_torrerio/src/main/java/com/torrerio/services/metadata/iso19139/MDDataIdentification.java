/*
 * Maps an MD_DataIdentification XML element to a Java object through JAXB field access, so the
 * binder reads and writes the protected fields directly and the accessor methods serve only
 * application code. Each field holds one child element, and propOrder fixes the order in which the
 * children are written. The children graphicOverview and descriptiveKeywords can repeat. They are
 * held as lists that are created on first access and edited in place, because the class has no
 * setters for them.
 */
package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, element order comes from propOrder and not from where the fields sit in the
 * class. Any field added here must also be named in propOrder, or JAXB rejects the class when it
 * builds its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"citation", "abstractValue", "purpose", "status", "resourceMaintenance", "graphicOverview", "descriptiveKeywords", "resourceConstraints", "spatialRepresentationType", "spatialResolution", "language", "characterSet", "topicCategory", "extent", "supplementalInformation"}
)
@XmlRootElement(
    name = "MD_DataIdentification"
)
public class MDDataIdentification {
    // required = true only marks the child as mandatory in a schema generated from this class. The
    // field can still be null, and a null child is left out of the marshalled output.
    @XmlElement(
        required = true
    )
    protected Citation citation;
    // The XML name is the reserved word abstract, so the field has a different Java name and this
    // annotation maps it back. propOrder must list the field name abstractValue, not the element
    // name.
    @XmlElement(
        name = "abstract",
        required = true
    )
    protected Abstract abstractValue;
    @XmlElement(
        required = true
    )
    protected Purpose purpose;
    @XmlElement(
        required = true
    )
    protected Status status;
    @XmlElement(
        required = true
    )
    protected ResourceMaintenance resourceMaintenance;
    // Each list entry is written as its own graphicOverview element, in list order. An empty or
    // null list writes no elements.
    @XmlElement(
        required = true
    )
    protected List<GraphicOverview> graphicOverview;
    @XmlElement(
        required = true
    )
    protected List<DescriptiveKeywords> descriptiveKeywords;
    @XmlElement(
        required = true
    )
    protected ResourceConstraints resourceConstraints;
    @XmlElement(
        required = true
    )
    protected SpatialRepresentationType spatialRepresentationType;
    @XmlElement(
        required = true
    )
    protected SpatialResolution spatialResolution;
    @XmlElement(
        required = true
    )
    protected Language language;
    @XmlElement(
        required = true
    )
    protected CharacterSet characterSet;
    @XmlElement(
        required = true
    )
    protected TopicCategory topicCategory;
    @XmlElement(
        required = true
    )
    protected Extent extent;
    @XmlElement(
        required = true
    )
    protected SupplementalInformation supplementalInformation;

    public Citation getCitation() {
        return this.citation;
    }

    public void setCitation(Citation value) {
        this.citation = value;
    }

    public Abstract getAbstract() {
        return this.abstractValue;
    }

    public void setAbstract(Abstract value) {
        this.abstractValue = value;
    }

    public Purpose getPurpose() {
        return this.purpose;
    }

    public void setPurpose(Purpose value) {
        this.purpose = value;
    }

    public Status getStatus() {
        return this.status;
    }

    public void setStatus(Status value) {
        this.status = value;
    }

    public ResourceMaintenance getResourceMaintenance() {
        return this.resourceMaintenance;
    }

    public void setResourceMaintenance(ResourceMaintenance value) {
        this.resourceMaintenance = value;
    }

    // Creates the list on the first call and returns the same live instance every time after that.
    // Callers add or remove entries on the returned list instead of calling a setter.
    public List<GraphicOverview> getGraphicOverview() {
        if (this.graphicOverview == null) {
            this.graphicOverview = new ArrayList();
        }

        return this.graphicOverview;
    }

    // Uses the same lazy creation as getGraphicOverview, and repeated calls return the one list
    // object.
    public List<DescriptiveKeywords> getDescriptiveKeywords() {
        if (this.descriptiveKeywords == null) {
            this.descriptiveKeywords = new ArrayList();
        }

        return this.descriptiveKeywords;
    }

    public ResourceConstraints getResourceConstraints() {
        return this.resourceConstraints;
    }

    public void setResourceConstraints(ResourceConstraints value) {
        this.resourceConstraints = value;
    }

    public SpatialRepresentationType getSpatialRepresentationType() {
        return this.spatialRepresentationType;
    }

    public void setSpatialRepresentationType(SpatialRepresentationType value) {
        this.spatialRepresentationType = value;
    }

    public SpatialResolution getSpatialResolution() {
        return this.spatialResolution;
    }

    public void setSpatialResolution(SpatialResolution value) {
        this.spatialResolution = value;
    }

    public Language getLanguage() {
        return this.language;
    }

    public void setLanguage(Language value) {
        this.language = value;
    }

    public CharacterSet getCharacterSet() {
        return this.characterSet;
    }

    public void setCharacterSet(CharacterSet value) {
        this.characterSet = value;
    }

    public TopicCategory getTopicCategory() {
        return this.topicCategory;
    }

    public void setTopicCategory(TopicCategory value) {
        this.topicCategory = value;
    }

    public Extent getExtent() {
        return this.extent;
    }

    public void setExtent(Extent value) {
        this.extent = value;
    }

    public SupplementalInformation getSupplementalInformation() {
        return this.supplementalInformation;
    }

    public void setSupplementalInformation(SupplementalInformation value) {
        this.supplementalInformation = value;
    }
}
