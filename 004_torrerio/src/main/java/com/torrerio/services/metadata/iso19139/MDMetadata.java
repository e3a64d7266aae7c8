/*
 * Maps the MD_Metadata root element to a Java object through JAXB field access. It holds thirteen
 * single child elements, each stored in its own field with a getter and setter that just read or
 * replace it. propOrder fixes the order in which the children are written, from fileIdentifier
 * through to dataQualityInfo. Language and CharacterSet are the same wrapper classes that
 * MDDataIdentification uses, so a change to either class affects both elements.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every field must appear in propOrder exactly once. Reordering this list changes the sequence of
 * children in the marshalled XML, while moving field declarations around changes nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"fileIdentifier", "language", "characterSet", "hierarchyLevel", "contact", "dateStamp", "metadataStandardName", "metadataStandardVersion", "spatialRepresentationInfo", "referenceSystemInfo", "identificationInfo", "distributionInfo", "dataQualityInfo"}
)
@XmlRootElement(
    name = "MD_Metadata"
)
public class MDMetadata {
    // required = true marks the child as mandatory only in a schema generated from this class. A
    // null field is dropped from the output, so a document can be written with any of these
    // children missing.
    @XmlElement(
        required = true
    )
    protected FileIdentifier fileIdentifier;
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
    protected HierarchyLevel hierarchyLevel;
    @XmlElement(
        required = true
    )
    protected Contact contact;
    @XmlElement(
        required = true
    )
    protected DateStamp dateStamp;
    @XmlElement(
        required = true
    )
    protected MetadataStandardName metadataStandardName;
    @XmlElement(
        required = true
    )
    protected MetadataStandardVersion metadataStandardVersion;
    // Each child here is held as a single object, so only one spatialRepresentationInfo,
    // referenceSystemInfo, identificationInfo, distributionInfo or dataQualityInfo element is kept
    // or written per document.
    @XmlElement(
        required = true
    )
    protected SpatialRepresentationInfo spatialRepresentationInfo;
    @XmlElement(
        required = true
    )
    protected ReferenceSystemInfo referenceSystemInfo;
    @XmlElement(
        required = true
    )
    protected IdentificationInfo identificationInfo;
    @XmlElement(
        required = true
    )
    protected DistributionInfo distributionInfo;
    @XmlElement(
        required = true
    )
    protected DataQualityInfo dataQualityInfo;

    // The accessors are not used by JAXB under FIELD access. Unmarshalling sets the fields
    // directly, so setter code never runs while XML is being read.
    public FileIdentifier getFileIdentifier() {
        return this.fileIdentifier;
    }

    public void setFileIdentifier(FileIdentifier value) {
        this.fileIdentifier = value;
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

    public HierarchyLevel getHierarchyLevel() {
        return this.hierarchyLevel;
    }

    public void setHierarchyLevel(HierarchyLevel value) {
        this.hierarchyLevel = value;
    }

    public Contact getContact() {
        return this.contact;
    }

    public void setContact(Contact value) {
        this.contact = value;
    }

    public DateStamp getDateStamp() {
        return this.dateStamp;
    }

    public void setDateStamp(DateStamp value) {
        this.dateStamp = value;
    }

    public MetadataStandardName getMetadataStandardName() {
        return this.metadataStandardName;
    }

    public void setMetadataStandardName(MetadataStandardName value) {
        this.metadataStandardName = value;
    }

    public MetadataStandardVersion getMetadataStandardVersion() {
        return this.metadataStandardVersion;
    }

    public void setMetadataStandardVersion(MetadataStandardVersion value) {
        this.metadataStandardVersion = value;
    }

    public SpatialRepresentationInfo getSpatialRepresentationInfo() {
        return this.spatialRepresentationInfo;
    }

    public void setSpatialRepresentationInfo(SpatialRepresentationInfo value) {
        this.spatialRepresentationInfo = value;
    }

    public ReferenceSystemInfo getReferenceSystemInfo() {
        return this.referenceSystemInfo;
    }

    public void setReferenceSystemInfo(ReferenceSystemInfo value) {
        this.referenceSystemInfo = value;
    }

    public IdentificationInfo getIdentificationInfo() {
        return this.identificationInfo;
    }

    public void setIdentificationInfo(IdentificationInfo value) {
        this.identificationInfo = value;
    }

    public DistributionInfo getDistributionInfo() {
        return this.distributionInfo;
    }

    public void setDistributionInfo(DistributionInfo value) {
        this.distributionInfo = value;
    }

    public DataQualityInfo getDataQualityInfo() {
        return this.dataQualityInfo;
    }

    public void setDataQualityInfo(DataQualityInfo value) {
        this.dataQualityInfo = value;
    }
}
