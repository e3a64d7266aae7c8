package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads and writes the fields directly, not the getters and setters, so any logic added to an
 * accessor is skipped during marshalling and unmarshalling. The propOrder list fixes the order of
 * the child elements, and every name in it must match a field name exactly. That is why the
 * abstract field is listed as abstractValue and not by its XML name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "citation", "abstractValue", "purpose", "status", "resourceMaintenance", "graphicOverview", "descriptiveKeywords", "resourceConstraints", "spatialRepresentationType", "spatialResolution", "language", "characterSet", "topicCategory", "extent", "supplementalInformation" })
@XmlRootElement(name = "MD_DataIdentification")
public class MDDataIdentification
{
    // Every element below is declared required = true. That only shapes the generated schema: a
    // field that is null is simply left out when marshalling. Nothing here checks that the field
    // is present.
    @XmlElement(required = true)
    protected Citation citation;
    // abstract is a Java keyword and cannot be used as a field name. The field is therefore called
    // abstractValue and mapped back to the element name abstract. The accessors keep the name
    // getAbstract and setAbstract.
    @XmlElement(name = "abstract", required = true)
    protected Abstract abstractValue;
    @XmlElement(required = true)
    protected Purpose purpose;
    @XmlElement(required = true)
    protected Status status;
    @XmlElement(required = true)
    protected ResourceMaintenance resourceMaintenance;
    // A List field maps to repeated sibling elements, one per item, with no wrapper element around
    // them. An empty list and a null list both produce no elements at all.
    @XmlElement(required = true)
    protected List<GraphicOverview> graphicOverview;
    // This is a repeated element like graphicOverview, and it is also created lazily by its
    // getter.
    @XmlElement(required = true)
    protected List<DescriptiveKeywords> descriptiveKeywords;
    @XmlElement(required = true)
    protected ResourceConstraints resourceConstraints;
    @XmlElement(required = true)
    protected SpatialRepresentationType spatialRepresentationType;
    @XmlElement(required = true)
    protected SpatialResolution spatialResolution;
    @XmlElement(required = true)
    protected Language language;
    @XmlElement(required = true)
    protected CharacterSet characterSet;
    @XmlElement(required = true)
    protected TopicCategory topicCategory;
    @XmlElement(required = true)
    protected Extent extent;
    @XmlElement(required = true)
    protected SupplementalInformation supplementalInformation;

    /**
     * Get the value of citation property.
     * 
     * @return possible object is {@link Citation}
     * 
     */
    public Citation getCitation()
    {
        return citation;
    }

    /**
     * Set the value of the citation property.
     * 
     * @param value
     *            allowed object is {@link Citation}
     * 
     */
    public void setCitation(Citation value)
    {
        citation = value;
    }

    /**
     * Get the value of abstract property.
     * 
     * @return possible object is {@link Abstract}
     * 
     */
    public Abstract getAbstract()
    {
        return abstractValue;
    }

    /**
     * Set the value of the abstract property.
     * 
     * @param value
     *            allowed object is {@link Abstract}
     * 
     */
    public void setAbstract(Abstract value)
    {
        abstractValue = value;
    }

    /**
     * Get the value of purpose property.
     * 
     * @return possible object is {@link Purpose}
     * 
     */
    public Purpose getPurpose()
    {
        return purpose;
    }

    /**
     * Set the value of the purpose property.
     * 
     * @param value
     *            allowed object is {@link Purpose}
     * 
     */
    public void setPurpose(Purpose value)
    {
        purpose = value;
    }

    /**
     * Get the value of the status property.
     * 
     * @return possible object is {@link Status }
     * 
     */
    public Status getStatus()
    {
        return status;
    }

    /**
     * Set the value of the status property.
     * 
     * @param value
     *            allowed object is {@link Status }
     * 
     */
    public void setStatus(Status value)
    {
        status = value;
    }

    /**
     * Get the value of the resourceMaintenance property.
     * 
     * @return possible object is {@link ResourceMaintenance }
     * 
     */
    public ResourceMaintenance getResourceMaintenance()
    {
        return resourceMaintenance;
    }

    /**
     * Set the value of the resourceMaintenance property.
     * 
     * @param value
     *            allowed object is {@link ResourceMaintenance }
     * 
     */
    public void setResourceMaintenance(ResourceMaintenance value)
    {
        resourceMaintenance = value;
    }

    /**
     * Gets the value of the graphicOverview property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the graphicOverview property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getGraphicOverview().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link GraphicOverview }
     * 
     * @return
     *         The value of the graphicOverview property.
     */
    public List<GraphicOverview> getGraphicOverview()
    {
        // The list is created on first access, so this getter never returns null, even when no
        // graphicOverview element was read. Calling it on an object that is only being read still
        // leaves an empty list behind. The marshalled output is the same, because an empty list
        // writes nothing.
        if (graphicOverview == null)
        {
            graphicOverview = new ArrayList<>();
        }
        return this.graphicOverview;
    }

    /**
     * Gets the value of the descriptiveKeywords property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the descriptiveKeywords property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDescriptiveKeywords().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DescriptiveKeywords }
     * 
     * @return
     *         The value of the descriptiveKeywords property.
     */
    public List<DescriptiveKeywords> getDescriptiveKeywords()
    {
        // The rules for graphicOverview apply here too: the list is created lazily and the caller
        // gets the live list. Items added through the returned reference go straight into the
        // output.
        if (descriptiveKeywords == null)
        {
            descriptiveKeywords = new ArrayList<>();
        }
        return this.descriptiveKeywords;
    }

    /**
     * Get the value of the resourceConstraints property.
     * 
     * @return possible object is {@link ResourceConstraints }
     * 
     */
    public ResourceConstraints getResourceConstraints()
    {
        return resourceConstraints;
    }

    /**
     * Set the value of the resourceConstraints property.
     * 
     * @param value
     *            allowed object is {@link ResourceConstraints }
     * 
     */
    public void setResourceConstraints(ResourceConstraints value)
    {
        resourceConstraints = value;
    }

    /**
     * Get the value of the spatialRepresentationType property.
     * 
     * @return possible object is {@link SpatialRepresentationType }
     * 
     */
    public SpatialRepresentationType getSpatialRepresentationType()
    {
        return spatialRepresentationType;
    }

    /**
     * Set the value of the spatialRepresentationType property.
     * 
     * @param value
     *            allowed object is {@link SpatialRepresentationType }
     * 
     */
    public void setSpatialRepresentationType(SpatialRepresentationType value)
    {
        spatialRepresentationType = value;
    }

    /**
     * Get the value of the spatialResolution property.
     * 
     * @return possible object is {@link SpatialResolution }
     * 
     */
    public SpatialResolution getSpatialResolution()
    {
        return spatialResolution;
    }

    /**
     * Set the value of the spatialResolution property.
     * 
     * @param value
     *            allowed object is {@link SpatialResolution }
     * 
     */
    public void setSpatialResolution(SpatialResolution value)
    {
        spatialResolution = value;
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
     * Get the value of the topicCategory property.
     * 
     * @return possible object is {@link TopicCategory }
     * 
     */
    public TopicCategory getTopicCategory()
    {
        return topicCategory;
    }

    /**
     * Set the value of the topicCategory property.
     * 
     * @param value
     *            allowed object is {@link TopicCategory }
     * 
     */
    public void setTopicCategory(TopicCategory value)
    {
        topicCategory = value;
    }

    /**
     * Get the value of the extent property.
     * 
     * @return possible object is {@link Extent }
     * 
     */
    public Extent getExtent()
    {
        return extent;
    }

    /**
     * Set the value of the extent property.
     * 
     * @param value
     *            allowed object is {@link Extent }
     * 
     */
    public void setExtent(Extent value)
    {
        extent = value;
    }

    /**
     * Get the value of the supplementalInformation property.
     * 
     * @return possible object is {@link SupplementalInformation }
     * 
     */
    public SupplementalInformation getSupplementalInformation()
    {
        return supplementalInformation;
    }

    /**
     * Set the value of the supplementalInformation property.
     * 
     * @param value
     *            allowed object is {@link SupplementalInformation }
     * 
     */
    public void setSupplementalInformation(SupplementalInformation value)
    {
        supplementalInformation = value;
    }

}
