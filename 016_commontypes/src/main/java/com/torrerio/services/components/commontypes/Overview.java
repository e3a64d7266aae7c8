package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * An overview image of a map: where the image is, the map bounds it shows and its size in pixels.
 */
public class Overview implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mapName;

    public String imageUrl;

    public long lastModified;

    public Rectangle2D viewBounds;

    /**
     * viewer uses the integer Rectangle, while viewBounds uses the double Rectangle2D.
     */
    public Rectangle viewer;

    public Overview() {
    }
}
