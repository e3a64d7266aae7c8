/*
 * Holds a GML 3.2 polygon for JAXB field binding: one exterior ring and a list of interior rings,
 * written in that order.
 */
package com.torrerio.services.gml321;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import net.opengis.gml.v_3_2_1.AbstractGeometryType;
import net.opengis.gml.v_3_2_1.AbstractRingPropertyType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PolygonType", propOrder = {
        "exterior",
        "interior"
})
public class PolygonType extends AbstractGeometryType {
    @XmlElement(name = "exterior", namespace = "http://www.opengis.net/gml/3.2")
    protected AbstractRingPropertyType exterior;
    protected List<AbstractRingPropertyType> interior;

    public AbstractRingPropertyType getExterior() {
        return this.exterior;
    }

    public void setExterior(AbstractRingPropertyType value) {
        this.exterior = value;
    }

    public boolean isSetExterior() {
        return (this.exterior != null);
    }

    // Creates the list on first access, so callers always get a live list to add to.
    public List<AbstractRingPropertyType> getInterior() {
        if (this.interior == null) {
            this.interior = new ArrayList<AbstractRingPropertyType>();
        }
        return this.interior;
    }

    // Reports false both when the list was never created and when it is empty.
    public boolean isSetInterior() {
        return ((this.interior != null) && (!this.interior.isEmpty()));
    }

    public void unsetInterior() {
        this.interior = null;
    }

    public Object createNewInstance() {
        return new PolygonType();
    }

    // Appends to the current rings instead of replacing them. With one ring present and a two-ring
    // list passed, the polygon ends up with three. Call unsetInterior first to replace them.
    public void setInterior(List<AbstractRingPropertyType> list) {
        this.getInterior().addAll(list);
    }
}
