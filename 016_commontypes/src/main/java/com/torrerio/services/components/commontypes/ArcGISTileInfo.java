package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The tiling scheme of a map as the ArcGIS REST API writes it: tile rows and columns in pixels,
 * dpi, the tile origin, the spatial reference and the levels of detail.
 */
public class ArcGISTileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rows;

    public int cols;

    public double dpi;

    public Point2D origin;

    public ArcGISSpatialReference spatialReference;

    public LODInfo[] lods;

    public ArcGISTileInfo() {
    }

    /**
     * Takes cols before rows, the reverse of the field order. Swapping the arguments transposes
     * the tile size.
     */
    public ArcGISTileInfo(int cols, int rows, double dpi, Point2D origin, ArcGISSpatialReference spatialReference,
            LODInfo[] lods) {
        this.cols = cols;
        this.rows = rows;
        this.dpi = dpi;
        this.origin = origin;
        this.spatialReference = spatialReference;
        // origin, spatialReference and lods are held by reference, not copied.
        this.lods = lods;
    }
}
