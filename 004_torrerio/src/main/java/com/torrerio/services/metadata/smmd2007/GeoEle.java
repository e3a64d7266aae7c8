/*
 * Holds one bounding box for binding to a geoEle element; with field access, JAXB reads and writes
 * the geoBndBox field directly and never calls the getter or setter.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "geoBndBox"
})
@XmlRootElement(name = "geoEle")
public class GeoEle implements Serializable {

    private static final long serialVersionUID = 1L;

    // The element is written as GeoBndBox, with a capital letter unlike the field, while propOrder
    // still lists the Java field name geoBndBox.
    @XmlElement(name = "GeoBndBox", required = true)
    protected GeoBndBox geoBndBox;

    public GeoBndBox getGeoBndBox() {
        return this.geoBndBox;
    }

    public void setGeoBndBox(GeoBndBox value) {
        this.geoBndBox = value;
    }

}
