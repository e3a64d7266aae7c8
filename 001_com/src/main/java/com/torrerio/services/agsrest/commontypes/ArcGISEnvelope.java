package com.torrerio.services.agsrest.commontypes;

/**
 * An ArcGIS REST envelope: the extent from (xmin, ymin) to (xmax, ymax), with its spatial
 * reference from ArcGISGeometry.
 */
public class ArcGISEnvelope extends ArcGISGeometry {

    private static final long serialVersionUID = 1L;

    public double xmin;
    public double ymin;
    public double xmax;
    public double ymax;

    /**
     * Leaves all four bounds at 0.0.
     */
    public ArcGISEnvelope() {
    }

    /**
     * The bounds are stored as given; min is not checked against max.
     */
    public ArcGISEnvelope(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }
}
