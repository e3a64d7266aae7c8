package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class is the MD_Metadata root element. propOrder fixes the order of its 13 children:
 * fileIdentifier is written first and dataQualityInfo last. Any field added to the class must also
 * be listed in propOrder, or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fileIdentifier", "language", "characterSet", "hierarchyLevel", "contact", "dateStamp", "metadataStandardName", "metadataStandardVersion", "spatialRepresentationInfo", "referenceSystemInfo", "identificationInfo", "distributionInfo", "dataQualityInfo" })
@XmlRootElement(name = "MD_Metadata")
public class MDMetadata
{
    // The required flags on every field only shape the schema. Null fields are dropped from the
    // output without any error, and no setter checks its argument.
    @XmlElement(required = true)
    protected FileIdentifier fileIdentifier;
    // language and characterSet here belong to the metadata record itself. They are separate
    // fields from the ones of the same names in MDDataIdentification and are set independently.
    @XmlElement(required = true)
    protected Language language;
    @XmlElement(required = true)
    protected CharacterSet characterSet;
    @XmlElement(required = true)
    protected HierarchyLevel hierarchyLevel;
    @XmlElement(required = true)
    protected Contact contact;
    @XmlElement(required = true)
    protected DateStamp dateStamp;
    @XmlElement(required = true)
    protected MetadataStandardName metadataStandardName;
    @XmlElement(required = true)
    protected MetadataStandardVersion metadataStandardVersion;
    // Each info element below holds a single value, not a list. Setting one replaces the previous
    // value.
    @XmlElement(required = true)
    protected SpatialRepresentationInfo spatialRepresentationInfo;
    @XmlElement(required = true)
    protected ReferenceSystemInfo referenceSystemInfo;
    @XmlElement(required = true)
    protected IdentificationInfo identificationInfo;
    @XmlElement(required = true)
    protected DistributionInfo distributionInfo;
    @XmlElement(required = true)
    protected DataQualityInfo dataQualityInfo;

    /**
     * Get the value of fileIdentifier property.
     * 
     * @return possible object is {@link FileIdentifier}
     * 
     */
    public FileIdentifier getFileIdentifier()
    {
        return fileIdentifier;
    }

    /**
     * Set the value of the fileIdentifier property.
     * 
     * @param value
     *            allowed object is {@link FileIdentifier}
     * 
     */
    public void setFileIdentifier(FileIdentifier value)
    {
        fileIdentifier = value;
    }

    /**
     * Get the value of the language property.
     * 
     * @return possible object is {@link Language }
     * 
     */
    public Language getLanguage()
    {
        return language;
    }

    /**
     * Set the value of the language property.
     * 
     * @param value
     *            allowed object is {@link Language }
     * 
     */
    public void setLanguage(Language value)
    {
        language = value;
    }

    /**
     * Get the value of the characterSet property.
     * 
     * @return possible object is {@link CharacterSet }
     * 
     */
    public CharacterSet getCharacterSet()
    {
        return characterSet;
    }

    /**
     * Set the value of the characterSet property.
     * 
     * @param value
     *            allowed object is {@link CharacterSet }
     * 
     */
    public void setCharacterSet(CharacterSet value)
    {
        characterSet = value;
    }

    /**
     * Get the value of the hierarchyLevel property.
     * 
     * @return possible object is {@link HierarchyLevel }
     * 
     */
    public HierarchyLevel getHierarchyLevel()
    {
        return hierarchyLevel;
    }

    /**
     * Set the value of the hierarchyLevel property.
     * 
     * @param value
     *            allowed object is {@link HierarchyLevel }
     * 
     */
    public void setHierarchyLevel(HierarchyLevel value)
    {
        hierarchyLevel = value;
    }

    /**
     * Get the value of the contact property.
     * 
     * @return possible object is {@link Contact }
     * 
     */
    public Contact getContact()
    {
        return contact;
    }

    /**
     * Set the value of the contact property.
     * 
     * @param value
     *            allowed object is {@link Contact }
     * 
     */
    public void setContact(Contact value)
    {
        contact = value;
    }

    /**
     * Get the value of the dateStamp property.
     * 
     * @return possible object is {@link DateStamp }
     * 
     */
    public DateStamp getDateStamp()
    {
        return dateStamp;
    }

    /**
     * Set the value of the dateStamp property.
     * 
     * @param value
     *            allowed object is {@link DateStamp }
     * 
     */
    public void setDateStamp(DateStamp value)
    {
        dateStamp = value;
    }

    /**
     * Get the value of the metadataStandardName property.
     * 
     * @return possible object is {@link MetadataStandardName }
     * 
     */
    public MetadataStandardName getMetadataStandardName()
    {
        return metadataStandardName;
    }

    /**
     * Set the value of the metadataStandardName property.
     * 
     * @param value
     *            allowed object is {@link MetadataStandardName }
     * 
     */
    public void setMetadataStandardName(MetadataStandardName value)
    {
        metadataStandardName = value;
    }

    /**
     * Get the value of the metadataStandardVersion property.
     * 
     * @return possible object is {@link MetadataStandardVersion }
     * 
     */
    public MetadataStandardVersion getMetadataStandardVersion()
    {
        return metadataStandardVersion;
    }

    /**
     * Set the value of the metadataStandardVersion property.
     * 
     * @param value
     *            allowed object is {@link MetadataStandardVersion }
     * 
     */
    public void setMetadataStandardVersion(MetadataStandardVersion value)
    {
        metadataStandardVersion = value;
    }

    /**
     * Get the value of the spatialRepresentationInfo property.
     * 
     * @return possible object is {@link SpatialRepresentationInfo }
     * 
     */
    public SpatialRepresentationInfo getSpatialRepresentationInfo()
    {
        return spatialRepresentationInfo;
    }

    /**
     * Set the value of the spatialRepresentationInfo property.
     * 
     * @param value
     *            allowed object is {@link SpatialRepresentationInfo }
     * 
     */
    public void setSpatialRepresentationInfo(SpatialRepresentationInfo value)
    {
        spatialRepresentationInfo = value;
    }

    /**
     * Get the value of the referenceSystemInfo property.
     * 
     * @return possible object is {@link ReferenceSystemInfo }
     * 
     */
    public ReferenceSystemInfo getReferenceSystemInfo()
    {
        return referenceSystemInfo;
    }

    /**
     * Set the value of the referenceSystemInfo property.
     * 
     * @param value
     *            allowed object is {@link ReferenceSystemInfo }
     * 
     */
    public void setReferenceSystemInfo(ReferenceSystemInfo value)
    {
        referenceSystemInfo = value;
    }

    /**
     * Get the value of the identificationInfo property.
     * 
     * @return possible object is {@link IdentificationInfo }
     * 
     */
    public IdentificationInfo getIdentificationInfo()
    {
        return identificationInfo;
    }

    /**
     * Set the value of the identificationInfo property.
     * 
     * @param value
     *            allowed object is {@link IdentificationInfo }
     * 
     */
    public void setIdentificationInfo(IdentificationInfo value)
    {
        identificationInfo = value;
    }

    /**
     * Get the value of the distributionInfo property.
     * 
     * @return possible object is {@link DistributionInfo }
     * 
     */
    public DistributionInfo getDistributionInfo()
    {
        return distributionInfo;
    }

    /**
     * Set the value of the distributionInfo property.
     * 
     * @param value
     *            allowed object is {@link DistributionInfo }
     * 
     */
    public void setDistributionInfo(DistributionInfo value)
    {
        distributionInfo = value;
    }

    /**
     * Get the value of the dataQualityInfo property.
     * 
     * @return possible object is {@link DataQualityInfo }
     * 
     */
    public DataQualityInfo getDataQualityInfo()
    {
        return dataQualityInfo;
    }

    /**
     * Set the value of the dataQualityInfo property.
     * 
     * @param value
     *            allowed object is {@link DataQualityInfo }
     * 
     */
    public void setDataQualityInfo(DataQualityInfo value)
    {
        dataQualityInfo = value;
    }

}
