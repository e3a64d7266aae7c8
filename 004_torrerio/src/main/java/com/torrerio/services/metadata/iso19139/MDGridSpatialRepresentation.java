/*
 * Binds an MD_GridSpatialRepresentation element through JAXB field access. Children are written in
 * the order numberOfDimensions, then the repeating axisDimensionProperties, then cellGeometry,
 * then transformationParameterAvailability. The single children have getter and setter pairs. The
 * repeating one is a list created on demand and edited in place.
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
 * propOrder must name every bound field exactly once. Adding a field without listing it, or
 * listing a name with no matching field, makes JAXB fail when building its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"numberOfDimensions", "axisDimensionProperties", "cellGeometry", "transformationParameterAvailability"}
)
@XmlRootElement(
    name = "MD_GridSpatialRepresentation"
)
public class MDGridSpatialRepresentation {
    @XmlElement(
        required = true
    )
    protected NumberOfDimensions numberOfDimensions;
    // Nothing links the number of entries in this list to the value held in numberOfDimensions, so
    // keeping the two consistent is up to the caller.
    @XmlElement(
        required = true
    )
    protected List<AxisDimensionProperties> axisDimensionProperties;
    @XmlElement(
        required = true
    )
    protected CellGeometry cellGeometry;
    @XmlElement(
        required = true
    )
    protected TransformationParameterAvailability transformationParameterAvailability;

    public NumberOfDimensions getNumberOfDimensions() {
        return this.numberOfDimensions;
    }

    public void setNumberOfDimensions(NumberOfDimensions value) {
        this.numberOfDimensions = value;
    }

    // Creates an empty list when the field is null and returns the live list. Adding entries to it
    // is the only way to fill the field, since there is no setter.
    public List<AxisDimensionProperties> getAxisDimensionProperties() {
        if (this.axisDimensionProperties == null) {
            this.axisDimensionProperties = new ArrayList();
        }

        return this.axisDimensionProperties;
    }

    public CellGeometry getCellGeometry() {
        return this.cellGeometry;
    }

    public void setCellGeometry(CellGeometry value) {
        this.cellGeometry = value;
    }

    public TransformationParameterAvailability getTransformationParameterAvailability() {
        return this.transformationParameterAvailability;
    }

    public void setTransformationParameterAvailability(TransformationParameterAvailability value) {
        this.transformationParameterAvailability = value;
    }
}
