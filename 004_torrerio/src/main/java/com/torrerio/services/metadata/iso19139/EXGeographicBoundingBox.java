package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The extent of a resource as a longitude/latitude box (gmd:EX_GeographicBoundingBox).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "westBoundLongitude",
    "eastBoundLongitude",
    "southBoundLatitude",
    "northBoundLatitude"
})
@XmlRootElement(name = "EX_GeographicBoundingBox")
public class EXGeographicBoundingBox {

    // Each bound is its own element class, not a bare number. Output order is west, east, south,
    // north, taken from propOrder.
    @XmlElement(required = true)
    protected WestBoundLongitude westBoundLongitude;

    @XmlElement(required = true)
    protected EastBoundLongitude eastBoundLongitude;

    @XmlElement(required = true)
    protected SouthBoundLatitude southBoundLatitude;

    @XmlElement(required = true)
    protected NorthBoundLatitude northBoundLatitude;

    // Getters return null when a bound was never set or was absent from the unmarshalled input.
    public WestBoundLongitude getWestBoundLongitude() {
        return westBoundLongitude;
    }

    // Field names must stay in step with propOrder. A mismatch makes JAXB reject the class when
    // the context is built.
    public void setWestBoundLongitude(WestBoundLongitude value) {
        this.westBoundLongitude = value;
    }

    public EastBoundLongitude getEastBoundLongitude() {
        return eastBoundLongitude;
    }

    public void setEastBoundLongitude(EastBoundLongitude value) {
        this.eastBoundLongitude = value;
    }

    public SouthBoundLatitude getSouthBoundLatitude() {
        return southBoundLatitude;
    }

    public void setSouthBoundLatitude(SouthBoundLatitude value) {
        this.southBoundLatitude = value;
    }

    public NorthBoundLatitude getNorthBoundLatitude() {
        return northBoundLatitude;
    }

    public void setNorthBoundLatitude(NorthBoundLatitude value) {
        this.northBoundLatitude = value;
    }
}
