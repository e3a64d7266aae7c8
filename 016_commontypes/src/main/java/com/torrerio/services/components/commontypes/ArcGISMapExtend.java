package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * An extent as the ArcGIS REST API writes it: its corner coordinates and spatial reference.
 */
public class ArcGISMapExtend implements Serializable {

    private static final long serialVersionUID = 1L;

    public double xmin;

    public double ymin;

    public double xmax;

    public double ymax;

    public ArcGISSpatialReference spatialReference;

    public ArcGISMapExtend() {
    }

    /**
     * spatialReference stays null with this constructor.
     */
    public ArcGISMapExtend(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public ArcGISMapExtend(double xmin, double ymin, double xmax, double ymax, int wkid) {
        this(xmin, ymin, xmax, ymax);
        // Only wkid is set; latestWKID stays 0 and wkt stays null.
        this.spatialReference = new ArcGISSpatialReference(wkid);
    }

    public ArcGISMapExtend(Rectangle2D bounds, ArcGISSpatialReference spatialReference) {
        // Maps left to xmin, bottom to ymin, right to xmax and top to ymax. A null bounds throws
        // NullPointerException.
        this(bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop());
        this.spatialReference = spatialReference;
    }
}
