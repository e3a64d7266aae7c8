/*
 * Maps the MD_Metadata root element for JAXB. Each of the eight fields becomes one child element,
 * written and read in the order fixed by propOrder, and the getters and setters only read or
 * replace that field. Language, MetadataStandardName, MetadataStandardVersion and DistributionInfo
 * come from the iso19139 package. Contact, DateStamp, IdentificationInfo and DataQualityInfo
 * resolve from this package.
 */
package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.DistributionInfo;
import com.torrerio.services.metadata.iso19139.Language;
import com.torrerio.services.metadata.iso19139.MetadataStandardName;
import com.torrerio.services.metadata.iso19139.MetadataStandardVersion;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB binds the fields directly, so the accessors play no part in the mapping.
 * propOrder must name every mapped field exactly, or creating the JAXBContext fails with an
 * annotation error.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"language", "contact", "dateStamp", "metadataStandardName", "metadataStandardVersion", "identificationInfo", "distributionInfo", "dataQualityInfo"})
@XmlRootElement(name = "MD_Metadata")
public class MDMetadata {

    // required = true only marks the element as mandatory in the schema view. A field left null is
    // simply omitted on marshalling unless schema validation is switched on.
    @XmlElement(required = true)
    protected Language language;
    @XmlElement(required = true)
    protected Contact contact;
    @XmlElement(required = true)
    protected DateStamp dateStamp;
    @XmlElement(required = true)
    protected MetadataStandardName metadataStandardName;
    @XmlElement(required = true)
    protected MetadataStandardVersion metadataStandardVersion;
    @XmlElement(required = true)
    protected IdentificationInfo identificationInfo;
    @XmlElement(required = true)
    protected DistributionInfo distributionInfo;
    @XmlElement(required = true)
    protected DataQualityInfo dataQualityInfo;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language value) {
        this.language = value;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact value) {
        this.contact = value;
    }

    public DateStamp getDateStamp() {
        return dateStamp;
    }

    public void setDateStamp(DateStamp value) {
        this.dateStamp = value;
    }

    public MetadataStandardName getMetadataStandardName() {
        return metadataStandardName;
    }

    public void setMetadataStandardName(MetadataStandardName value) {
        this.metadataStandardName = value;
    }

    public MetadataStandardVersion getMetadataStandardVersion() {
        return metadataStandardVersion;
    }

    public void setMetadataStandardVersion(MetadataStandardVersion value) {
        this.metadataStandardVersion = value;
    }

    public IdentificationInfo getIdentificationInfo() {
        return identificationInfo;
    }

    public void setIdentificationInfo(IdentificationInfo value) {
        this.identificationInfo = value;
    }

    public DistributionInfo getDistributionInfo() {
        return distributionInfo;
    }

    public void setDistributionInfo(DistributionInfo value) {
        this.distributionInfo = value;
    }

    public DataQualityInfo getDataQualityInfo() {
        return dataQualityInfo;
    }

    // Like every setter here it performs no checks, so passing null clears the child and it
    // disappears from the output.
    public void setDataQualityInfo(DataQualityInfo value) {
        this.dataQualityInfo = value;
    }

}
