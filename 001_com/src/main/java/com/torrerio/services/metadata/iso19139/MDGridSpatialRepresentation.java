package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder places the repeated axisDimensionProperties elements between numberOfDimensions and
 * cellGeometry. Any new field must also be added to propOrder, or JAXB will reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "numberOfDimensions", "axisDimensionProperties", "cellGeometry", "transformationParameterAvailability" })
@XmlRootElement(name = "MD_GridSpatialRepresentation")
public class MDGridSpatialRepresentation
{
    // Nothing here makes the count in numberOfDimensions agree with the number of entries in
    // axisDimensionProperties. Callers must keep the two in step.
    @XmlElement(required = true)
    protected NumberOfDimensions numberOfDimensions;
    // This maps to zero or more axisDimensionProperties elements with no wrapper. Because there is
    // no setter, the list is filled through the getter.
    @XmlElement(required = true)
    protected List<AxisDimensionProperties> axisDimensionProperties;
    @XmlElement(required = true)
    protected CellGeometry cellGeometry;
    @XmlElement(required = true)
    protected TransformationParameterAvailability transformationParameterAvailability;

    /**
     * Get the value of the numberOfDimensions property.
     * 
     * @return possible object is {@link NumberOfDimensions }
     * 
     */
    public NumberOfDimensions getNumberOfDimensions()
    {
        return numberOfDimensions;
    }

    /**
     * Set the value of the numberOfDimensions property.
     * 
     * @param value
     *            allowed object is {@link NumberOfDimensions }
     * 
     */
    public void setNumberOfDimensions(NumberOfDimensions value)
    {
        numberOfDimensions = value;
    }

    /**
     * Gets the value of the axisDimensionProperties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the axisDimensionProperties property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getAxisDimensionProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AxisDimensionProperties }
     * 
     * @return
     *         The value of the axisDimensionProperties property.
     */
    public List<AxisDimensionProperties> getAxisDimensionProperties()
    {
        // The list is created lazily, so the getter never returns null. The live list is returned,
        // and changes made to it go straight into the output.
        if (axisDimensionProperties == null)
        {
            axisDimensionProperties = new ArrayList<>();
        }
        return axisDimensionProperties;
    }

    /**
     * Get the value of the cellGeometry property.
     * 
     * @return possible object is {@link CellGeometry }
     * 
     */
    public CellGeometry getCellGeometry()
    {
        return cellGeometry;
    }

    /**
     * Set the value of the cellGeometry property.
     * 
     * @param value
     *            allowed object is {@link CellGeometry }
     * 
     */
    public void setCellGeometry(CellGeometry value)
    {
        cellGeometry = value;
    }

    /**
     * Get the value of the transformationParameterAvailability property.
     * 
     * @return possible object is {@link TransformationParameterAvailability }
     * 
     */
    public TransformationParameterAvailability getTransformationParameterAvailability()
    {
        return transformationParameterAvailability;
    }

    /**
     * Set the value of the transformationParameterAvailability property.
     * 
     * @param value
     *            allowed object is {@link TransformationParameterAvailability }
     * 
     */
    public void setTransformationParameterAvailability(TransformationParameterAvailability value)
    {
        transformationParameterAvailability = value;
    }

}
