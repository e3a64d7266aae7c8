package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A spatial reference as the ArcGIS REST API writes it: a well-known id, the latest id for it and
 * a well-known text.
 */
public class ArcGISSpatialReference implements Serializable {

    private static final long serialVersionUID = 1L;

    public int wkid;

    /**
     * This stays 0 when unset, since no constructor here sets it.
     */
    public int latestWKID;

    public String wkt;

    public ArcGISSpatialReference() {
    }

    public ArcGISSpatialReference(int wkid) {
        this.wkid = wkid;
    }

    /**
     * This constructor leaves latestWKID at 0.
     */
    public ArcGISSpatialReference(int wkid, String wkt) {
        this.wkid = wkid;
        this.wkt = wkt;
    }
}
