/*
 * Binds an MD_Dimension element through JAXB field access. Its three single children are written
 * in the order dimensionName, dimensionSize, resolution, as fixed by propOrder, and each accessor
 * just reads or replaces its field.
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
    propOrder = {"dimensionName", "dimensionSize", "resolution"}
)
@XmlRootElement(
    name = "MD_Dimension"
)
public class MDDimension {
    // required = true marks the child as mandatory only in a generated schema. A null field is
    // omitted when marshalling, not rejected.
    @XmlElement(
        required = true
    )
    protected DimensionName dimensionName;
    @XmlElement(
        required = true
    )
    protected DimensionSize dimensionSize;
    @XmlElement(
        required = true
    )
    protected Resolution resolution;

    public DimensionName getDimensionName() {
        return this.dimensionName;
    }

    public void setDimensionName(DimensionName value) {
        this.dimensionName = value;
    }

    public DimensionSize getDimensionSize() {
        return this.dimensionSize;
    }

    public void setDimensionSize(DimensionSize value) {
        this.dimensionSize = value;
    }

    public Resolution getResolution() {
        return this.resolution;
    }

    public void setResolution(Resolution value) {
        this.resolution = value;
    }
}
